/*
 * Stand-in for the SMS portal's hosts on the network. The app's URLs stay as they
 * are: the JVM's proxy settings (-Dhttp.proxyHost/Port=127.0.0.1:18080,
 * -Dhttps.proxyHost/Port=127.0.0.1:18443) send every request here, so nothing ever
 * leaves this machine. HTTP arrives on 18080 as proxy requests; HTTPS arrives as
 * CONNECT on 18443 and is tunnelled to a local HttpsServer whose key
 * (server.p12, for each host the app calls) the app's JVM trusts via truststore.p12.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PortalServer {
    public static final int HTTP_PORT = 18080, TUNNEL_PORT = 18443;
    private static Portal portal;

    /** Starts the servers once for this JVM; the portal is reset to its seed. */
    public static synchronized Portal start() throws Exception {
        if (portal == null) {
            portal = new Portal();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
            serve(http);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tlsBesideConscrypt()));
            serve(https);
            ServerSocket tunnel = new ServerSocket(TUNNEL_PORT, 50, java.net.InetAddress.getLoopbackAddress());
            daemon(() -> {
                while (true) {
                    Socket client = tunnel.accept();
                    daemon(() -> connect(client, https.getAddress().getPort()));
                }
            });
        }
        portal.reset();
        return portal;
    }

    private static void serve(HttpServer server) {
        server.createContext("/Rest/Messaging.svc/", PortalServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    private static void handle(HttpExchange ex) {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath(), name = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> q = new HashMap<>();
            if (uri.getRawQuery() != null)
                for (String pair : uri.getRawQuery().split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String answer = name.equals("mtsms") ? portal.send(body)
                    : portal.answer(name, q);
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", name.equals("optingroups") ? "application/json" : "text/xml; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    /**
     * The server's TLS runs on the JDK's own providers. Robolectric puts Conscrypt first for the app;
     * the JDK's TLS tables can't be built on Conscrypt's EC parameters, so they are built once without it.
     */
    private static SSLContext tlsBesideConscrypt() throws Exception {
        Provider[] providers = Security.getProviders();
        int at = java.util.Arrays.asList(providers).indexOf(Security.getProvider("Conscrypt"));
        if (at >= 0) Security.removeProvider("Conscrypt");
        try {
            SSLContext ctx = tls();
            ctx.createSSLEngine();
            return ctx;
        } finally {
            if (at >= 0) Security.insertProviderAt(providers[at], at + 1);
        }
    }

    private static SSLContext tls() throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(PortalServer.class.getResourceAsStream("server.p12"), pass);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** Reads "CONNECT host:443" and its headers, then pipes the bytes to the local HTTPS server. */
    private static void connect(Socket client, int httpsPort) throws Exception {
        InputStream in = client.getInputStream();
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
            int b = in.read();
            if (b < 0) { client.close(); return; }
            head.write(b);
        }
        Socket server = new Socket("127.0.0.1", httpsPort);
        client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        daemon(() -> pipe(server.getInputStream(), client.getOutputStream(), client));
        pipe(in, server.getOutputStream(), server);
    }

    private static void pipe(InputStream in, OutputStream out, Socket closeAfter) throws Exception {
        try {
            in.transferTo(out);
        } finally {
            closeAfter.close();
        }
    }

    interface Job { void run() throws Exception; }

    private static void daemon(Job job) {
        Thread t = new Thread(() -> {
            try { job.run(); } catch (Exception ignored) { }
        });
        t.setDaemon(true);
        t.start();
    }
}
