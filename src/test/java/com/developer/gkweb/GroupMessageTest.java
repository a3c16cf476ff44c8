/*
 * Drives the Send Group Message path end to end: DashBoard menu row 1, the message type dialog,
 * group checkboxes on SendGroupSms, ComposeGroupMessge, then Summary. It checks what the portal
 * recorded today for the demo account. Group checkboxes carry their group id as view id, so 101 is
 * Friends and 102 is Office.
 */
package com.developer.gkweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import portal.Portal;

public class GroupMessageTest extends PortalCase {

	/** DashBoard "Send Group Message", type (0 promotional, 1 transactional): the group screen. */
	static SendGroupSms groups(int type) throws Exception {
		return open(1, type, SendGroupSms.class);
	}

	@Test
	public void groupMessageReachesEveryContactOfTheGroups() throws Exception {
		SendGroupSms groups = groups(0);
		LinearLayout boxes = groups.findViewById(R.id.linearLayout3);
		// Labels read name[contact count], and a group with no contacts still gets a checkbox.
		assertEquals("Friends[3]", ((CheckBox) boxes.getChildAt(0)).getText().toString());
		assertEquals("Office[2]", ((CheckBox) boxes.getChildAt(1)).getText().toString());
		assertEquals("Empty[0]", ((CheckBox) boxes.getChildAt(2)).getText().toString());

		Summary summary = groupSummary(groups, "Team meeting at 5", 101, 102);
		// The total of 5 is Friends' 3 plus Office's 2, and it matches the five messages checked
		// below.
		assertEquals("Total Count:5", text(groups, R.id.totalCount));
		assertEquals("Friends, Office", text(groups, R.id.selectedGroup));
		assertEquals("PROMOS", text(summary, R.id.senderids));
		assertEquals("Friends,Office", text(summary, R.id.selectednumbers));
		assertEquals("5", text(summary, R.id.totalmessages));
		click(summary, R.id.sendButton);
		assertEquals("Successfully Sent !!", text(summary, R.id.tvResponseMessage));

		String[] numbers = { "919876543210", "919812345678", "919900112233", "919811122233", "12345" };
		assertEquals(5, sent().size());
		for (int i = 0; i < 5; i++) {
			Portal.Message m = sent().get(i);
			assertEquals(numbers[i], m.number);
			assertEquals("Team meeting at 5", m.text);
			// Only the last number is Rejected; the promotional balance falls from 1000 to 996, a
			// drop of four, the count of Delivered messages.
			assertEquals(i == 4 ? "Rejected" : "Delivered", m.status);
		}
		assertEquals(996, portal.account("demo").promotional);
	}

	@Test
	public void untickedGroupsLeaveNoGroupFound() throws Exception {
		SendGroupSms groups = groups(0);
		CheckBox friends = groups.findViewById(101);
		// Ticking and then unticking must bring the count back to zero and the label back to no
		// selection.
		friends.setChecked(true);
		friends.setChecked(false);
		assertEquals("Total Count:0", text(groups, R.id.totalCount));
		assertEquals("No Group Selected", text(groups, R.id.selectedGroup));
		click(groups, R.id.buttonNext);
		assertEquals("No group found", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(groups).getNextStartedActivity());
	}

	@Test
	public void scheduledGroupMessageFromATemplate() throws Exception {
		// Type 1 is transactional, and the messages below carry gwid 2 for it.
		SendGroupSms groups = groups(1);
		((CheckBox) groups.findViewById(101)).setChecked(true);
		click(groups, R.id.buttonNext);
		ComposeGroupMessge compose = next(groups, ComposeGroupMessge.class);
		EditText message = pickTemplate(compose, R.id.edtgrpMessageText, 1,
				"Dear customer, your order ##Field## has been shipped.", 26);
		message.setText("Your order 42 has been shipped.");

		((CheckBox) compose.findViewById(R.id.chkSchedule)).setChecked(true);
		QuickMessageTest.pickDateAndTime(compose);
		click(compose, R.id.buttongrpNext);
		Summary summary = next(compose, Summary.class);
		assertEquals("2027/1/5 9:30", text(summary, R.id.scheduleTimeAndDate));
		click(summary, R.id.sendButton);
		assertEquals("Successfully Scheduled !!", text(summary, R.id.tvResponseMessage));
		// There is one message per Friends contact, three in all, each Scheduled with the time the
		// summary showed rather than sent.
		assertEquals(3, sent().size());
		for (Portal.Message m : sent()) {
			assertEquals("Scheduled", m.status);
			assertEquals("2027/1/5 9:30", m.schedTime);
			assertEquals(2, m.gwid);
		}
	}
}
