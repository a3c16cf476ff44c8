/*
 * Robolectric tests that walk the quick-message flow from start to finish. A compose screen is
 * opened from the dashboard or from the compose menu. Numbers and text are typed, Next leads to
 * the summary screen, and its send button posts to the in-memory portal. Each test then checks two
 * things: what the screens show, and the portal's state, meaning the messages it recorded (from
 * sent()) and the account balances. compose and summary chain the shared PortalCase helpers, so
 * most tests begin at the summary screen.
 */
package com.developer.gkweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.Portal;

public class QuickMessageTest extends PortalCase {

	/** DashBoard "Send Quick Message", type (0 promotional, 1 transactional): the compose screen. */
	static SendSingleSms compose(int type) throws Exception {
		// Type 0 leads to sends with Gwid 1 and type 1 to Gwid 2, as the tests below assert, so
		// the type decides which balance the portal charges.
		return open(0, type, SendSingleSms.class);
	}

	/**
	 * Callers must pass at least one accepted number. With none, Next only shows a toast and
	 * starts no activity, so there would be no Summary to return.
	 */
	static Summary summary(SendSingleSms sms, String numbers, String message) throws Exception {
		type(sms, R.id.edtSendSingle, numbers);
		type(sms, R.id.edtMessageText, message);
		click(sms, R.id.buttonNext);
		return next(sms, Summary.class);
	}

	@Test
	public void quickMessageIsSentAndCharged() throws Exception {
		SendSingleSms sms = compose(0);
		Spinner senders = sms.findViewById(R.id.spinner1);
		// Only the account's two promotional sender ids are offered, in the order the portal
		// returns them.
		assertEquals(2, senders.getCount());
		assertEquals("PROMOS", senders.getItemAtPosition(0));
		assertEquals("OFFERS", senders.getItemAtPosition(1));

		// Spaces and the plus sign are stripped and the ten-digit entry gains a 91 prefix, so both
		// entries reach the summary as 12-digit numbers joined by a comma.
		Summary summary = summary(sms, "+91 98765 43210, 9812345678", "Hello there");
		assertEquals("PROMOS", text(summary, R.id.senderids));
		assertEquals("919876543210,919812345678", text(summary, R.id.selectednumbers));
		assertEquals("2", text(summary, R.id.totalmessages));
		assertEquals("1000", text(summary, R.id.creditbalance));
		click(summary, R.id.sendButton);
		assertEquals("Successfully Sent !!", text(summary, R.id.tvResponseMessage));

		// The portal stores one Message per number, and both numbers pass its check of 91, then a
		// digit 6 to 9, then nine more digits, so each is Delivered.
		assertEquals(2, sent().size());
		Portal.Message first = sent().get(0);
		assertEquals("919876543210", first.number);
		assertEquals("Hello there", first.text);
		assertEquals("PROMOS", first.senderId);
		assertEquals(1, first.gwid);
		assertEquals("Delivered", first.status);
		DashBoard after = next(summary, DashBoard.class);
		// Two messages of at most 160 characters cost one credit each, so 1000 - 2 = 998.
		assertEquals("Promo Bal:998", text(after, R.id.txtPromoBal));
	}

	@Test
	public void passwordWithHashAndAmpersandSeesBalancesSendsAndReports() throws Exception {
		// The password holds '#' and '&'. These characters end or split a URL query and must be
		// escaped in XML, so the test checks that login, balance, send and report all work with
		// it.
		portal.account("demo").password = "m33ra#&1";
		DashBoard dash = login("demo", "m33ra#&1");
		assertEquals("Trans Bal :500", text(dash, R.id.txtTransBal));
		// Menu position 0 opens the compose screen. choose(1) takes the second option, which the
		// charge to the transactional balance below shows to be transactional.
		menu(dash, 0);
		choose(1);
		Summary summary = summary(next(dash, SendSingleSms.class), "9876543210", "Hi");
		click(summary, R.id.sendButton);
		assertEquals("Successfully Sent !!", text(summary, R.id.tvResponseMessage));
		// One short message costs one credit, so 500 becomes 499.
		assertEquals(499, portal.account("demo").transactional);
		// Position 4 opens today's report, and the message just sent must be its only row.
		menu(dash, 4);
		ReportDetail report = next(dash, ReportDetail.class);
		settle();
		assertEquals(1, ReportTest.rows(report).size());
	}

	@Test
	public void onlyValidNumbersGoOnAndNoneValidStopsOnTheScreen() throws Exception {
		SendSingleSms sms = compose(0);
		// None of these three entries is accepted: a five-digit number, a number with country code
		// 1, and letters.
		type(sms, R.id.edtSendSingle, "12345, +1 415 555 0100, abc");
		type(sms, R.id.edtMessageText, "Hi");
		click(sms, R.id.buttonNext);
		assertEquals("Please enter atleast one valid number", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(sms).getNextStartedActivity());

		// Mixed separators and spacing are tolerated. The already-prefixed number and the spaced
		// ten-digit one are kept, while the 0091-prefixed and five-digit entries are dropped.
		Summary summary = summary(sms, "919876543210,98123 45678, 0091987654321, 12345", "Hi");
		assertEquals("919876543210,919812345678", text(summary, R.id.selectednumbers));
		assertEquals("2", text(summary, R.id.totalmessages));
	}

	@Test
	public void portalRefusalShowsInRedAndRecordsNothing() throws Exception {
		// With one credit left, two one-part messages cost 2, so the portal refuses with code 003
		// before charging or recording anything.
		portal.account("demo").promotional = 1;
		Summary summary = summary(compose(0), "9876543210, 9812345678", "Hello");
		click(summary, R.id.sendButton);
		Spanned shown = (Spanned) ((TextView) summary.findViewById(R.id.tvResponseMessage)).getText();
		assertEquals("#003 Insufficient balance: 2 needed, 1 left", shown.toString());
		// The first span over the text must carry the opaque red 0xFFCC0000.
		assertEquals(0xFFCC0000, shown.getSpans(0, shown.length(), ForegroundColorSpan.class)[0].getForegroundColor());
		assertTrue(sent().isEmpty());
		// The balance is untouched because the portal compares cost and balance before deducting.
		assertEquals(1, portal.account("demo").promotional);
	}

	@Test
	public void longMessageIsChargedPerPartAndTransactionalBalance() throws Exception {
		// 200 characters is over 160 but within 306, so the portal charges two credits for the
		// message.
		String text = "x".repeat(200);
		Summary summary = summary(compose(1), "9876543210", text);
		click(summary, R.id.sendButton);
		assertEquals(2, sent().get(0).gwid);
		assertEquals(text, sent().get(0).text);
		// 500 - 2 = 498, and the promotional 1000 stays as it was, since Gwid 2 charges only the
		// transactional balance.
		assertEquals(498, portal.account("demo").transactional);
		assertEquals(1000, portal.account("demo").promotional);
	}

	@Test
	public void templatesFillTheMessageAndATouchSelectsTheField() throws Exception {
		SendSingleSms promo = compose(0);
		// On the promotional compose screen the template button stays disabled.
		assertFalse(promo.findViewById(R.id.buttonSelectTemplate).isEnabled());

		// The last argument is where ##Field## starts: "Your OTP is " is 12 characters long.
		pickTemplate(compose(1), R.id.edtMessageText, 0, "Your OTP is ##Field##. Do not share it.", 12);
	}

	@Test
	public void scheduledMessageWaitsWithItsTime() throws Exception {
		SendSingleSms sms = compose(1);
		((CheckBox) sms.findViewById(R.id.chkSchedule)).setChecked(true);
		assertEquals(View.VISIBLE, sms.findViewById(R.id.lvSchedule).getVisibility());
		pickDateAndTime(sms);
		Summary summary = summary(sms, "9876543210", "Reminder");
		assertEquals(View.VISIBLE, summary.findViewById(R.id.lvDateAndTime).getVisibility());
		// Month and day are unpadded and the month is 1-based, although the picker was set with
		// month 0.
		assertEquals("2027/1/5 9:30", text(summary, R.id.scheduleTimeAndDate));
		assertEquals("Schedule Message", text(summary, R.id.sendButton));
		click(summary, R.id.sendButton);
		assertEquals("Successfully Scheduled !!", text(summary, R.id.tvResponseMessage));
		// A non-empty SchedTime makes the portal store a valid number as Scheduled instead of
		// Delivered.
		assertEquals("Scheduled", sent().get(0).status);
		assertEquals("2027/1/5 9:30", sent().get(0).schedTime);
	}

	/** Sets 5 Jan 2027, 9:30 with the compose screen's date and time pickers. */
	static void pickDateAndTime(android.app.Activity compose) throws Exception {
		// Each picker is confirmed with its positive button, because the date and time listeners
		// fire only on that click.
		click(compose, R.id.buttonDate);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are 0-based, so 0 is January.
		date.updateDate(2027, 0, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(compose, R.id.buttonTime);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void composeMenuOpensQuickComposeWhichSends() throws Exception {
		// The compose menu takes the account from its intent rather than from a login. The sender
		// list carries a trailing comma.
		Intent account = new Intent().putExtra("username", "demo").putExtra("password", "demo123")
				.putExtra("TransactionalBalance", "500").putExtra("SenderId", "ALERTS,NOTIFY,");
		ComposeMenu menu = start(ComposeMenu.class, account);
		click(menu, R.id.composeSingle);
		Summary summary = summary(next(menu, SendSingleSms.class), "9876543210", "From the menu");
		// The credit shown is the TransactionalBalance extra, 500.
		assertEquals("500", text(summary, R.id.creditbalance));
		click(summary, R.id.sendButton);
		assertEquals("Successfully Sent !!", text(summary, R.id.tvResponseMessage));
		// The first listed sender id is used, and the send goes out with Gwid 2.
		assertEquals("ALERTS", sent().get(0).senderId);
		assertEquals(2, sent().get(0).gwid);

		click(menu, R.id.composeMultiple);
		summary = groupSummary(next(menu, SendGroupSms.class), "Group from the menu", 101);
		assertEquals("500", text(summary, R.id.creditbalance));
		click(summary, R.id.sendButton);
		assertEquals("Successfully Sent !!", text(summary, R.id.tvResponseMessage));
		// One single send plus the group send make 4 in total, so the group send recorded three
		// messages.
		assertEquals(4, sent().size());
	}
}
