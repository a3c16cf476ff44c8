package com.developer.gkweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import contacts.PhoneContacts;
import portal.Portal;
import portal.PortalServer;

/** The app on Robolectric against the portal's replacement and the phone's contacts (stubs/host), reset for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalCase {
	protected Portal portal;

	@Before
	public void startPortal() throws Exception {
		portal = PortalServer.start();
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
	}

	/** Lets the app's background tasks finish, then runs what they handed to the main thread. */
	static void settle() throws InterruptedException {
		for (int round = 0; round < 3; round++) {
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			assertTrue(done.await(30, TimeUnit.SECONDS));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs step with the portal out of the phone's reach, as when its network drops. */
	static void offline(Step step) throws Exception {
		String http = System.getProperty("http.proxyPort"), https = System.getProperty("https.proxyPort");
		System.setProperty("http.proxyPort", "1");
		System.setProperty("https.proxyPort", "1");
		try {
			step.run();
		} finally {
			System.setProperty("http.proxyPort", http);
			System.setProperty("https.proxyPort", https);
		}
	}

	interface Step {
		void run() throws Exception;
	}

	/** The messages the portal recorded today (the seed's history is older). */
	List<Portal.Message> sent() {
		List<Portal.Message> today = new ArrayList<>();
		for (Portal.Message m : portal.messages)
			if (m.time.toLocalDate().equals(LocalDate.now()))
				today.add(m);
		return today;
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The screen that from started, as the phone would open it. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return start(screen, intent);
	}

	static void click(Activity a, int id) throws InterruptedException {
		a.findViewById(id).performClick();
		settle();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Picks an item of the dialog on top, such as "Choose Message Type". */
	static void choose(int item) throws InterruptedException {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		settle();
	}

	/** Logs in through the Login screen and opens the DashBoard it starts. */
	static DashBoard login(String user, String password) throws InterruptedException {
		Login login = start(Login.class, new Intent());
		type(login, R.id.edtUserName, user);
		type(login, R.id.edtPassword, password);
		click(login, R.id.btnLogin);
		return next(login, DashBoard.class);
	}

	/** Picks a template on a compose screen: it fills the message, and a touch selects its ##Field##. */
	static EditText pickTemplate(Activity compose, int messageId, int item, String template, int fieldAt)
			throws InterruptedException {
		click(compose, R.id.buttonSelectTemplate);
		choose(item);
		EditText message = compose.findViewById(messageId);
		assertEquals(template, message.getText().toString());
		message.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(fieldAt, message.getSelectionStart());
		assertEquals(fieldAt + "##Field##".length(), message.getSelectionEnd());
		return message;
	}

	/** Ticks the groups on SendGroupSms, writes the message on ComposeGroupMessge: its Summary. */
	static Summary groupSummary(SendGroupSms groups, String message, int... groupIds) throws InterruptedException {
		for (int id : groupIds)
			((CheckBox) groups.findViewById(id)).setChecked(true);
		click(groups, R.id.buttonNext);
		ComposeGroupMessge compose = next(groups, ComposeGroupMessge.class);
		type(compose, R.id.edtgrpMessageText, message);
		click(compose, R.id.buttongrpNext);
		return next(compose, Summary.class);
	}

	/** Logs in, picks the DashBoard's menu row and, where it asks, the message type (0 promotional, 1 transactional). */
	static <T extends Activity> T open(int row, int type, Class<T> screen) throws InterruptedException {
		DashBoard dash = login("demo", "demo123");
		menu(dash, row);
		if (type >= 0)
			choose(type);
		return next(dash, screen);
	}

	static void menu(DashBoard dash, int row) throws InterruptedException {
		ListView list = dash.findViewById(R.id.list);
		list.performItemClick(null, row, row);
		settle();
	}
}
