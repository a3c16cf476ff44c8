/*
 * Drives the OptIn Message path. DashBoard menu row 3 opens OptinMessage without a type dialog;
 * its spinners list the portal's opt-in groups and subgroups, and OptInSummary sends to the chosen
 * group's contacts. The tests check the portal's record, the transactional balance, and the
 * handling of empty groups and a dropped network.
 */
package com.developer.gkweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.Portal;

public class OptInTest extends PortalCase {

	@Test
	public void optInMessageReachesTheGroupsContacts() throws Exception {
		// A type of -1 skips choosing a message type, since this menu row asks for none.
		OptinMessage optin = open(3, -1, OptinMessage.class);
		Spinner groups = optin.findViewById(R.id.spinnerGroup);
		assertEquals("Newsletter[3]", groups.getItemAtPosition(0).toString());
		assertEquals("Waitlist[0]", groups.getItemAtPosition(1).toString());
		// The sender id spinner starts on ALERTS without any choice being made.
		assertEquals("ALERTS", ((Spinner) optin.findViewById(R.id.spinnerSenderId)).getSelectedItem());

		type(optin, R.id.edtgrpMessageText, "Weekly digest is out");
		click(optin, R.id.buttonOptInNext);
		OptInSummary summary = next(optin, OptInSummary.class);
		assertEquals("Newsletter", text(summary, R.id.tvSelectedGroup));
		assertEquals("3", text(summary, R.id.TotalMessage));
		// The summary shows the transactional balance of 500 before sending; the three messages
		// take it to 497, and each goes with gwid 3.
		assertEquals("500", text(summary, R.id.tvbalance));
		click(summary, R.id.btnsendButton);
		assertEquals("Successfully Sent !!", text(summary, R.id.tvOptResponseMessage));

		String[] numbers = { "919700011122", "919700033344", "919700055566" };
		assertEquals(3, sent().size());
		for (int i = 0; i < 3; i++) {
			Portal.Message m = sent().get(i);
			assertEquals(numbers[i], m.number);
			assertEquals("Weekly digest is out", m.text);
			assertEquals(3, m.gwid);
		}
		assertEquals(497, portal.account("demo").transactional);
	}

	@Test
	public void subgroupSendsToItsOwnContactsAndEmptyOnesStop() throws Exception {
		OptinMessage optin = open(3, -1, OptinMessage.class);
		type(optin, R.id.edtgrpMessageText, "Hi");
		((CheckBox) optin.findViewById(R.id.checkBoxIsSub)).setChecked(true);
		// Ticking the subgroup box reveals the subgroup row and its spinner, labelled name[contact
		// count] like the groups.
		assertEquals(View.VISIBLE, optin.findViewById(R.id.laySubGroup).getVisibility());
		Spinner subgroups = optin.findViewById(R.id.spinnerSubGroup);
		assertEquals("Weekly[2]", subgroups.getItemAtPosition(0).toString());
		assertEquals("Monthly[0]", subgroups.getItemAtPosition(1).toString());

		subgroups.setSelection(1);
		click(optin, R.id.buttonOptInNext);
		// A subgroup with zero contacts is refused with a toast, and no summary starts.
		assertEquals("Empty group found", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(optin).getNextStartedActivity());

		subgroups.setSelection(0);
		click(optin, R.id.buttonOptInNext);
		OptInSummary summary = next(optin, OptInSummary.class);
		assertEquals("2", text(summary, R.id.TotalMessage));
		click(summary, R.id.btnsendButton);
		assertEquals(2, sent().size());
		// The second of the Weekly subgroup's two contacts is the same number as the second
		// Newsletter contact in the first test.
		assertEquals("919700033344", sent().get(1).number);
		// After sending, the summary returns to DashBoard, while the OptinMessage screen stays
		// usable for the last check.
		next(summary, DashBoard.class);

		((CheckBox) optin.findViewById(R.id.checkBoxIsSub)).setChecked(false);
		((Spinner) optin.findViewById(R.id.spinnerGroup)).setSelection(1);
		click(optin, R.id.buttonOptInNext);
		// The same refusal holds for a top-level group, since Waitlist has zero contacts.
		assertEquals("Empty group found", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(optin).getNextStartedActivity());
	}

	@Test
	public void lostNetworkIsShownOnOpeningAndOnSending() throws Exception {
		DashBoard dash = login("demo", "demo123");
		// Opening while offline still starts OptinMessage, but it reports that no groups could be
		// loaded.
		offline(() -> {
			menu(dash, 3);
			next(dash, OptinMessage.class);
		});
		assertEquals("Opt-in groups not available!", ShadowToast.getTextOfLatestToast());

		menu(dash, 3);
		OptinMessage optin = next(dash, OptinMessage.class);
		type(optin, R.id.edtgrpMessageText, "Hi");
		click(optin, R.id.buttonOptInNext);
		OptInSummary summary = next(optin, OptInSummary.class);
		// Only the send runs offline: the summary shows the error text, the latest dialog is no
		// longer showing, and the portal records nothing.
		offline(() -> click(summary, R.id.btnsendButton));
		assertEquals("Something happened Wrong.", text(summary, R.id.tvOptResponseMessage));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, sent().size());
	}
}
