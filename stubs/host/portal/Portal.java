/*
 * Stand-in for the SMS portal's server (it can't be had here): an in-memory store
 * seeded from seed.json beside this file, doing the portal's work for the app's
 * calls to /Rest/Messaging.svc/NAME. PortalServer puts it on the network.
 */
package portal;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Portal {

    public static class Group {
        public int id;
        public String name;
        public List<String> contacts = new ArrayList<>();
        public List<Group> subgroups = new ArrayList<>();
    }

    public static class Message {
        public String id, user, number, text, senderId, status, schedTime;
        public int gwid, daysAgo;
        public transient LocalDateTime time;
    }

    public static class Account {
        public String user, password;
        public int promotional, transactional;
        public Map<String, List<String>> senderIds;
        public List<String> templates = new ArrayList<>();
        public List<Group> groups = new ArrayList<>(), optinGroups = new ArrayList<>();
        List<Message> history = new ArrayList<>();
    }

    static class Seed {
        List<Account> accounts;
    }

    public List<Account> accounts;
    public final List<Message> messages = new ArrayList<>();
    private int nextId;

    public Portal() {
        reset();
    }

    /** Back to the seed: accounts, balances and the message history. */
    public synchronized void reset() {
        accounts = new Gson().fromJson(new InputStreamReader(
                Portal.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8), Seed.class).accounts;
        messages.clear();
        nextId = 1;
        for (Account a : accounts)
            for (Message m : a.history) {
                m.user = a.user;
                m.time = LocalDate.now().minusDays(m.daysAgo).atTime(10, 0);
                record(m);
            }
    }

    public synchronized Account account(String user) {
        for (Account a : accounts)
            if (a.user.equals(user)) return a;
        return null;
    }

    Account login(Map<String, String> q) {
        Account a = account(q.getOrDefault("user", ""));
        return a != null && a.password.equals(q.get("password")) ? a : null;
    }

    /** The answer to a GET of service name with query q. */
    public synchronized String answer(String name, Map<String, String> q) {
        Account a = login(q);
        if (a == null)
            return "<Error><ErrorCode>1</ErrorCode><ErrorMessage>Invalid user name or password</ErrorMessage></Error>";
        StringBuilder x = new StringBuilder();
        switch (name) {
            case "balance":
                return "<BalanceResponse><ErrorCode>0</ErrorCode><ErrorMessage>Success</ErrorMessage><PromotionalBalance>"
                        + a.promotional + "</PromotionalBalance><TransactionalBalance>" + a.transactional
                        + "</TransactionalBalance></BalanceResponse>";
            case "senderids":
                for (String id : a.senderIds.getOrDefault(q.get("type"), List.of()))
                    x.append("<SenderIds>").append(tag("SenderId", id)).append("</SenderIds>");
                return "<SenderIdList>" + x + "</SenderIdList>";
            case "template":
                for (String t : a.templates)
                    x.append("<Template>").append(tag("TemplateString", t)).append("</Template>");
                return "<TemplateList>" + x + "</TemplateList>";
            case "groups":
                for (Group g : a.groups)
                    x.append("<Group>").append(tag("GroupId", "" + g.id)).append(tag("GroupName", g.name))
                            .append(tag("ContactsCount", "" + g.contacts.size())).append("</Group>");
                return "<GroupList>" + x + "</GroupList>";
            case "optingroups":
                JsonArray groups = new JsonArray();
                for (Group g : a.optinGroups) groups.add(optin(g));
                JsonObject all = new JsonObject();
                all.add("OptinGroups", groups);
                return all.toString();
            case "sentreport":
                LocalDate from = date(q.get("fromdate")), to = date(q.get("todate"));
                for (Message m : messages)
                    if (m.user.equals(a.user) && !m.time.toLocalDate().isBefore(from) && !m.time.toLocalDate().isAfter(to))
                        x.append("<Report>").append(tag("Messageid", m.id)).append(tag("Number", m.number))
                                .append(tag("Status", m.status))
                                .append(tag("DateTime", m.time.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)))
                                .append(tag("Message", m.text)).append("</Report>");
                return "<ReportList>" + x + "</ReportList>";
            case "chart":
                return "<ChartResponse>" + tag("Response", chart(a)) + "</ChartResponse>";
            default:
                return "<Error><ErrorCode>404</ErrorCode><ErrorMessage>Unknown service " + name + "</ErrorMessage></Error>";
        }
    }

    /** mtsms: records the messages of an SmsQueue, charging the balance of its type (Gwid). */
    public synchronized String send(String xml) {
        try {
            Element q = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            Account a = login(Map.of("user", text(q, "User"), "password", text(q, "Password")));
            if (a == null) return result("001", "Invalid user name or password");
            int gwid = text(q, "Gwid").isEmpty() ? 1 : Integer.parseInt(text(q, "Gwid"));
            String groupIds = text(q, "GroupId"), sched = text(q, "SchedTime");
            List<Message> batch = new ArrayList<>();
            NodeList list = q.getElementsByTagName("Message");
            for (int i = 0; i < list.getLength(); i++) {
                Element e = (Element) list.item(i);
                String body = URLDecoder.decode(text(e, "Text"), StandardCharsets.UTF_8);
                List<String> numbers = new ArrayList<>();
                if (groupIds.isEmpty()) numbers.add(text(e, "Number"));
                else for (String id : groupIds.split("\\s*,\\s*")) {
                    Group g = find(gwid == 3 ? a.optinGroups : a.groups, Integer.parseInt(id));
                    if (g == null) return result("004", "Unknown group " + id);
                    numbers.addAll(g.contacts);
                }
                for (String n : numbers) {
                    Message m = new Message();
                    m.user = a.user;
                    m.number = n;
                    m.text = body;
                    m.senderId = text(q, "SenderId");
                    m.gwid = gwid;
                    m.schedTime = sched;
                    m.time = LocalDateTime.now().withNano(0);
                    m.status = !n.matches("91[6-9]\\d{9}") ? "Rejected" : sched.isEmpty() ? "Delivered" : "Scheduled";
                    batch.add(m);
                }
            }
            if (batch.isEmpty()) return result("002", "No numbers to send to");
            int cost = 0;
            for (Message m : batch)
                if (!m.status.equals("Rejected")) cost += m.text.length() <= 160 ? 1 : m.text.length() <= 306 ? 2 : 3;
            int balance = gwid == 1 ? a.promotional : a.transactional;
            if (cost > balance) return result("003", "Insufficient balance: " + cost + " needed, " + balance + " left");
            if (gwid == 1) a.promotional -= cost;
            else a.transactional -= cost;
            for (Message m : batch) record(m);
            return result("000", batch.size() + " message(s) accepted");
        } catch (Exception e) {
            return result("005", "Bad request: " + e.getMessage());
        }
    }

    private void record(Message m) {
        m.id = "M" + nextId++;
        messages.add(m);
    }

    /** The last 3 days, today first: each day's counts as delivered,dnd,submitted,undelivered,rejected,other. */
    private String chart(Account a) {
        JsonArray days = new JsonArray();
        List<String> order = List.of("Delivered", "DND", "Submitted", "Undelivered", "Rejected");
        for (int d = 0; d < 3; d++) {
            LocalDate day = LocalDate.now().minusDays(d);
            int[] counts = new int[6];
            for (Message m : messages)
                if (m.user.equals(a.user) && m.time.toLocalDate().equals(day)) {
                    int i = order.indexOf(m.status);
                    counts[i < 0 ? 5 : i]++;
                }
            JsonObject o = new JsonObject();
            o.addProperty("Campaign", day.toString());
            o.addProperty("Status", counts[0] + "," + counts[1] + "," + counts[2] + "," + counts[3] + ","
                    + counts[4] + "," + counts[5]);
            days.add(o);
        }
        return days.toString();
    }

    private static JsonObject optin(Group g) {
        JsonObject o = new JsonObject();
        o.addProperty("GroupId", g.id);
        o.addProperty("GroupName", g.name);
        o.addProperty("ContactsCount", g.contacts.size());
        JsonArray subs = new JsonArray();
        for (Group s : g.subgroups) subs.add(optin(s));
        o.add("OptinSubGroups", subs);
        return o;
    }

    private static Group find(List<Group> groups, int id) {
        for (Group g : groups) {
            if (g.id == id) return g;
            Group s = find(g.subgroups, id);
            if (s != null) return s;
        }
        return null;
    }

    private static LocalDate date(String mdy) {
        String[] p = mdy.trim().split("/");
        return LocalDate.of(Integer.parseInt(p[2]), Integer.parseInt(p[0]), Integer.parseInt(p[1]));
    }

    private static String text(Element e, String name) {
        NodeList n = e.getElementsByTagName(name);
        return n.getLength() == 0 ? "" : n.item(0).getTextContent().trim();
    }

    private static String tag(String name, String value) {
        return "<" + name + ">" + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                + "</" + name + ">";
    }

    private static String result(String code, String message) {
        return "<MtsmsResponse>" + tag("ErrorCode", code) + tag("ErrorMessage", message) + "</MtsmsResponse>";
    }
}
