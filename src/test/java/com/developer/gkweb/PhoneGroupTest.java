/*
 * Drives the Group Message from phone path. DashBoard menu row 2 asks for READ_CONTACTS, then
 * MsgPhoneGroup lists the phone's contact groups as checkboxes. PhoneGroup composes the text, and
 * GroupSummary sends one message per contact. The summary helper ticks the groups with view ids 1
 * and 2, types the message, inserts the name placeholder and sets whether it is replaced by each
 * contact's name.
 */
package com.developer.gkweb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.Portal;

public class PhoneGroupTest extends PortalCase {

	/** Grants READ_CONTACTS as the user would when DashBoard asks, then opens MsgPhoneGroup. */
	static MsgPhoneGroup phoneGroups() throws Exception {
		// Granting before the tap lets menu row 2 open the groups instead of asking for the
		// permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		return open(2, 0, MsgPhoneGroup.class);
	}

	static GroupSummary summary(MsgPhoneGroup groups, boolean replace, String message) throws Exception {
		((CheckBox) groups.findViewById(1)).setChecked(true);
		((CheckBox) groups.findViewById(2)).setChecked(true);
		((CheckBox) groups.findViewById(R.id.checkReplace)).setChecked(replace);
		click(groups, R.id.buttonNext);
		PhoneGroup compose = next(groups, PhoneGroup.class);
		type(compose, R.id.edtMessageText, message);
		// This button appends the %name% placeholder, which is why the summary shows "Hello
		// %name%" for the typed "Hello".
		click(compose, R.id.buttonInsertTemplate);
		click(compose, R.id.buttonNext);
		return next(compose, GroupSummary.class);
	}

	@Test
	public void dashBoardAsksForContactsBeforeTheGroups() throws Exception {
		DashBoard dash = login("demo", "demo123");
		menu(dash, 2);
		assertArrayEquals(new String[] { Manifest.permission.READ_CONTACTS },
				shadowOf(dash).getLastRequestedPermission().requestedPermissions);
		// Without the grant, the only activity started is the system's permission request, and
		// nothing follows it.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(dash).getNextStartedActivity().getAction());
		assertNull(shadowOf(dash).getNextStartedActivity());
	}

	@Test
	public void phoneGroupMessageReachesEachNumberWithTheNameReplaced() throws Exception {
		MsgPhoneGroup groups = phoneGroups();
		LinearLayout boxes = groups.findViewById(R.id.layCheck);
		assertEquals(2, boxes.getChildCount());
		assertEquals("Family[2]", ((CheckBox) boxes.getChildAt(0)).getText().toString());
		assertEquals("Coworkers[2]", ((CheckBox) boxes.getChildAt(1)).getText().toString());

		GroupSummary summary = summary(groups, true, "Hello");
		// The total of 4 is two contacts in each of the two groups, with the contact shared by
		// both groups counted twice.
		assertEquals("Total Count : 4", text(groups, R.id.totalCount));
		assertEquals("PROMOS", text(summary, R.id.tvSenderId));
		assertEquals("Family[2], Coworkers[2]", text(summary, R.id.tvSelectedGroup));
		assertEquals("Hello %name%", text(summary, R.id.tvMessageBody));
		click(summary, R.id.btnsendButton);
		assertEquals("Successfully Sent !!", text(summary, R.id.tvResponseMessage));

		// One contact sits in both groups, so its number gets two messages; the last contact goes
		// out with an empty number and is Rejected.
		String[][] expected = { { "919876543210", "Hello Asha Rao", "Delivered" },
				{ "919812345678", "Hello Ravi Kumar", "Delivered" }, { "919812345678", "Hello Ravi Kumar", "Delivered" },
				{ "", "Hello Old Landline", "Rejected" } };
		assertEquals(4, sent().size());
		for (int i = 0; i < 4; i++) {
			Portal.Message m = sent().get(i);
			assertArrayEquals(expected[i], new String[] { m.number, m.text, m.status });
		}
	}

	@Test
	public void withoutReplaceTheTextGoesAsWritten() throws Exception {
		click(summary(phoneGroups(), false, "Hi"), R.id.btnsendButton);
		// With replace off, the placeholder reaches every contact exactly as written.
		for (Portal.Message m : sent())
			assertEquals("Hi %name%", m.text);
	}

	@Test
	public void lostNetworkAtSendShowsAnErrorAndClosesTheDialog() throws Exception {
		GroupSummary summary = summary(phoneGroups(), false, "Hi");
		// The send runs offline: the summary shows the error, the latest dialog is closed, and the
		// portal records no message.
		offline(() -> click(summary, R.id.btnsendButton));
		assertEquals("Something happened Wrong.", text(summary, R.id.tvResponseMessage));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, sent().size());
	}

	@Test
	public void noGroupOrNoMessageStaysOnTheScreen() throws Exception {
		MsgPhoneGroup groups = phoneGroups();
		click(groups, R.id.buttonNext);
		// With no group ticked, Next stays on this screen with a toast; with one group ticked but
		// a blank message, the compose screen stays with its own toast.
		assertEquals("No group found!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(groups).getNextStartedActivity());

		((CheckBox) groups.findViewById(1)).setChecked(true);
		click(groups, R.id.buttonNext);
		PhoneGroup compose = next(groups, PhoneGroup.class);
		click(compose, R.id.buttonNext);
		assertEquals("Message can't be blank", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(compose).getNextStartedActivity());
	}
}
