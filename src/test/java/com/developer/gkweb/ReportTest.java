/*
 * Robolectric tests for the delivery-report and chart screens, run against the in-memory portal.
 * Messages come either from the seeded history or from SmsQueue XML posted straight to the portal.
 * The report is then opened from the dashboard menu or from the DeliveryReport date screen, and
 * read only after settle(). rows() turns the report list into text lines that other test classes
 * reuse. The chart tests read each day's pie from the chart list's adapter, and one test changes
 * the password after login to check that the failed request still closes the dialog.
 */
package com.developer.gkweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

public class ReportTest extends PortalCase {

	/** A message sent today, as any of the send screens posts it. */
	void sendToday(String number, String text) {
		// This posts straight to the portal, skipping the app, and Gwid 1 charges the promotional
		// balance. The text is inserted into the XML unescaped and the portal URL-decodes it, so
		// callers pass XML-safe text and '+' stands for a space.
		portal.send("<SmsQueue><Account><User>demo</User><Password>demo123</Password></Account><MessageData>"
				+ "<SenderId>PROMOS</SenderId><Gwid>1</Gwid></MessageData><Messages><Message><Number>" + number
				+ "</Number><Text>" + text + "</Text></Message></Messages></SmsQueue>");
	}

	/** Each row of the report: date, number, status, message. */
	static List<String> rows(ReportDetail report) {
		ListView list = report.findViewById(R.id.listReport);
		List<String> rows = new ArrayList<>();
		// Checking for a null adapter makes a report with no adapter yet give an empty list
		// instead of failing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Passing null as the recycled view makes the adapter build each row fresh.
			View row = list.getAdapter().getView(i, null, list);
			int[] ids = { R.id.deliveryDate, R.id.tvToMobileNum, R.id.tvStatus, R.id.tvReportMessage };
			StringBuilder shown = new StringBuilder();
			for (int id : ids)
				shown.append(shown.length() > 0 ? " | " : "").append(((TextView) row.findViewById(id)).getText());
			rows.add(shown.toString());
		}
		return rows;
	}

	@Test
	public void todaysReportListsTodaysMessages() throws Exception {
		// The '+' comes back in the report as a space, since the portal URL-decodes Text.
		sendToday("919876543210", "Good+morning");
		DashBoard dash = login("demo", "demo123");
		menu(dash, 4);
		ReportDetail report = next(dash, ReportDetail.class);
		settle();
		// The report shows the stored ISO date-time with a space in place of the 'T'. For example,
		// a time ending T10:15:00 shows as " 10:15:00".
		String time = portal.messages.get(portal.messages.size() - 1).time.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME).replace('T', ' ');
		assertEquals(List.of(time + " | 919876543210 | Delivered | Good morning"), rows(report));
		assertEquals(View.GONE, report.findViewById(R.id.tvNoreport).getVisibility());

		// The options menu is inflated into a RoboMenu and its DashBoard item clicked. The report
		// must then finish and start the dashboard.
		report.onCreateOptionsMenu(new RoboMenu(report));
		shadowOf(report).clickMenuItem(R.id.DashBoard);
		assertTrue(report.isFinishing());
		next(report, DashBoard.class);
	}

	@Test
	public void emptyDaySaysNoDataFound() throws Exception {
		DashBoard dash = login("demo", "demo123");
		menu(dash, 4);
		ReportDetail report = next(dash, ReportDetail.class);
		settle();
		// The seeded history has nothing for today, so the list is empty and the no-data label
		// shows.
		assertEquals(0, rows(report).size());
		assertEquals(View.VISIBLE, report.findViewById(R.id.tvNoreport).getVisibility());
		assertEquals("No Data Found", text(report, R.id.tvNoreport));
	}

	@Test
	public void chosenDatesListJustThatRange() throws Exception {
		sendToday("919876543210", "Today");
		DeliveryReport pick = start(DeliveryReport.class,
				new Intent().putExtra("username", "demo").putExtra("password", "demo123"));
		// The range runs from two days ago to today, which is three days of history.
		LocalDate from = LocalDate.now().minusDays(2), to = LocalDate.now();
		pickDate(pick, R.id.imageButton1, to);
		pickDate(pick, R.id.imageButton2, to);
		pickDate(pick, R.id.imageButton1, from);
		// The from field shows month/day/year unpadded, with a trailing space.
		assertEquals(from.getMonthValue() + "/" + from.getDayOfMonth() + "/" + from.getYear() + " ",
				text(pick, R.id.edtfromDate));
		click(pick, R.id.btngetreport);
		ReportDetail report = next(pick, ReportDetail.class);
		settle();
		List<String> rows = rows(report);
		// Four seeded messages fall in the range, plus today's send.
		assertEquals(5, rows.size());
		// Seeded history is stamped 10:00 on its day, so those rows match whole. Today's send
		// carries the current time, so only the end of the last row is checked.
		assertEquals(from + " 10:00:00 | 919900112233 | Undelivered | Your OTP is 4412", rows.get(0));
		assertEquals(from.plusDays(1) + " 10:00:00 | 919812345678 | DND | Sale starts tomorrow", rows.get(3));
		assertTrue(rows.get(4).endsWith(" | 919876543210 | Delivered | Today"));
	}

	static void pickDate(DeliveryReport screen, int button, LocalDate date) throws Exception {
		click(screen, button);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// LocalDate months run 1 to 12 and the picker's run 0 to 11, hence the minus one.
		dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	@Test
	public void chartShowsEachOfTheLastThreeDaysCounts() throws Exception {
		sendToday("919876543210", "One");
		// The five-digit number fails the portal's number check and is Rejected, so today holds
		// one Delivered and one Rejected message.
		sendToday("12345", "Two");
		DashBoard dash = login("demo", "demo123");
		menu(dash, 5);
		ListViewChart chart = next(dash, ListViewChart.class);
		settle();
		ListView list = chart.findViewById(R.id.listView1);
		// The portal's chart covers today and the two days before, today first.
		assertEquals(3, list.getAdapter().getCount());
		// Delivered, DND, Submitted, Rejected, Undelivered, Other, as the chart lists them
		int[][] counts = { { 1, 0, 0, 1, 0, 0 }, { 1, 1, 0, 0, 0, 0 }, { 0, 0, 1, 0, 1, 0 } };
		View row = null;
		// Today's portal Status string is 1,0,0,0,1,0, with Rejected fifth. The chart lists
		// Rejected fourth, so the first row expects 1 at index 3.
		for (int day = 0; day < 3; day++) {
			row = list.getAdapter().getView(day, row, list); // the rows after the first reuse it, as a scrolling list does
			assertEquals("Date: " + LocalDate.now().minusDays(day), ((TextView) row.findViewById(R.id.ChartDate)).getText());
			PieChart pie = row.findViewById(R.id.chart);
			// Every day in the range holds two messages, so each centre text reads 2.
			assertEquals("Toal Message(s): 2", pie.getCenterText());
			List<Entry> entries = pie.getData().getDataSet().getYVals();
			for (int status = 0; status < 6; status++)
				assertEquals(counts[day][status], (int) entries.get(status).getVal());
		}
	}

	@Test
	public void chartWithAPasswordChangedSinceLoginClosesItsDialog() throws Exception {
		DashBoard dash = login("demo", "demo123");
		// After this change the portal answers the chart call with its invalid-login error.
		portal.account("demo").password = "changed";
		menu(dash, 5);
		next(dash, ListViewChart.class);
		settle();
		// The dialog must be closed even though the chart call failed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
