/*
 * Lets the user pick a sender ID and any number of device contact groups, then passes the choices
 * to PhoneGroup. onCreate splits the comma-separated SenderId extra into spinner items. It then
 * reads all contact groups ordered by title, tidies their titles, skips two kinds, and adds a
 * checkbox for each one labelled with its member count. Each checkbox listener keeps the selected
 * names, the ids and the running Total in step. The Next button needs at least one group checked
 * and a positive total. contactCount counts membership rows, and getGroupContact lists each
 * member's phone numbers as toasts and logs.
 */
package com.developer.gkweb;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MsgPhoneGroup extends Activity {

	CheckBox chkBox;
	Spinner groupSpinner;
	/**
	 * One "id,title[count]" entry is added per listed group.
	 */
	List<String> lstGroups = new ArrayList<String>();
	/**
	 * Together with lstGroupsId, holds the labels and ids of the currently checked groups, added
	 * and removed together by the checkbox listener.
	 */
	ArrayList<String> lstGroupsName = new ArrayList<String>();
	ArrayList<Integer> lstGroupsId = new ArrayList<Integer>();
	String selectedGroup = "";
	TextView txtSelectedGroup = null;
	List<String> items = null;
	Spinner spnSenderid = null;
	Button buttonNext = null;
	CheckBox chkReplace = null;
	/**
	 * Sum of the member counts of the checked groups, as parsed from their labels.
	 */
	int Total = 0;
	TextView tvTotal;
	private String SenderId;
	/**
	 * Stays empty until the spinner reports a selection.
	 */
	private String SelectedSenderID = "";

	/**
	 * Static, so they are overwritten by each onCreate from the intent extras and then forwarded
	 * to PhoneGroup.
	 */
	public static String username;
	public static String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msgphonegroup);
		tvTotal = (TextView) findViewById(R.id.totalCount);

		txtSelectedGroup = (TextView) findViewById(R.id.textGoupSelected);
		buttonNext = (Button) findViewById(R.id.buttonNext);
		chkReplace =(CheckBox) findViewById(R.id.checkReplace);

		Intent intent = getIntent();
		SenderId = intent.getStringExtra("SenderId");
		username = intent.getStringExtra("username");
		password = intent.getStringExtra("password");

		// Splits on commas with any surrounding whitespace, so "A1 , B2,C3" becomes [A1, B2, C3];
		// a null SenderId extra throws here.
		items = Arrays.asList(SenderId.split("\\s*,\\s*"));

		spnSenderid = (Spinner) findViewById(R.id.spinnerSenderId);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, items);
		spnSenderid.setAdapter(adapter);

		spnSenderid
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int pos, long id) {
						SelectedSenderID = parent.getItemAtPosition(pos)
								.toString();
						Log.d("Senderid:", SelectedSenderID);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						
					}
				});

		String[] PROJECTION = { ContactsContract.Groups._ID,
				ContactsContract.Groups.TITLE };

		// Sorting by TITLE orders the checkboxes by their raw titles, before the clean-up below.
		Cursor contactGroupCursor = getContentResolver().query(
				ContactsContract.Groups.CONTENT_URI, PROJECTION, null, null,
				ContactsContract.Groups.TITLE);

		while (contactGroupCursor.moveToNext()) {
			String groupId = contactGroupCursor
					.getString(contactGroupCursor
							.getColumnIndex(ContactsContract.Groups._ID));
			String groupTitle = contactGroupCursor
					.getString(contactGroupCursor
							.getColumnIndex(ContactsContract.Groups.TITLE));
			// Keeps only the trimmed text after "Group:" (6 characters), so "System Group: Family"
			// becomes "Family".
			if (groupTitle.contains("Group:")) {
				int index = groupTitle.indexOf("Group:");
				groupTitle = groupTitle.substring(index + 6).trim();
			}

			if (groupTitle.contains("Favorite_")) {
				groupTitle = "Favorites";
			}

			// Groups whose title contains either of these texts get no checkbox and no count.
			if (groupTitle.contains("Starred in Android")) {
				continue;
			}

			if (groupTitle.contains("My Contacts")) {
				continue;
			}

			Log.d("GROUP", groupTitle + " " + groupId);
			// The count is taken once here and embedded in the label; the listener later parses it
			// back from the text.
			int count = contactCount(Long.parseLong(groupId));
			lstGroups.add(groupId + "," + groupTitle + "[" + count + "]");
			LinearLayout layout = (LinearLayout) findViewById(R.id.layCheck);
			chkBox = new CheckBox(this);
			chkBox.setText(groupTitle + "[" + count + "]");
			// The checkbox id is the group's row id, which is how the listener recovers it;
			// parseInt requires the id to fit in an int.
			chkBox.setId(Integer.parseInt(groupId));
			chkBox.setGravity(Gravity.RIGHT);

			LayoutParams params = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(params);

			chkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					int selectedGroup = buttonView.getId();
					String groupname = (String) buttonView.getText();
					// The count is read between the first "[" and the first "]": "Family[12]"
					// yields 12.
					int index_start = groupname.indexOf("[");
					int index_end = groupname.indexOf("]");
					int groupCount = Integer.parseInt(groupname.substring(
							index_start + 1, index_end));
					Log.d("SELCTED:", Integer.toString(selectedGroup));
					if (isChecked) {
						lstGroupsName.add(groupname);
						lstGroupsId.add(selectedGroup);
						Total = Total + groupCount;

						Log.d("Total", Integer.toString(Total));
						tvTotal.setText("Total Count : " + Total);
					} else {
						lstGroupsName.remove(groupname);
						// Integer.valueOf makes this remove by value; remove(int) would treat the
						// id as a list position.
						lstGroupsId.remove(Integer.valueOf(selectedGroup));
						Total = Total - groupCount;

						Log.d("Total", Integer.toString(Total));
						tvTotal.setText("Total Count : " + Total);
					}
					txtSelectedGroup.setText(TextUtils.join(", ",
							lstGroupsName));
				}
			});

			layout.addView(chkBox);

		}
		contactGroupCursor.close();

		buttonNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The groups must be checked and their total must be above zero; checking only
				// empty groups shows "Empty group(s) found!" instead.
				if (lstGroupsId.size() > 0) {
					if (Total > 0) {
						Intent intent = new Intent(getApplicationContext(),
								PhoneGroup.class);
						intent.putExtra("username", username);
						intent.putExtra("password", password);
						intent.putExtra("SenderId", SelectedSenderID);
						intent.putStringArrayListExtra("GroupsName",
								lstGroupsName);
						intent.putIntegerArrayListExtra("GroupIds", lstGroupsId);
						intent.putExtra("ContactCount", Total);
						intent.putExtra("IsReplace", chkReplace.isChecked());
						startActivity(intent);
						overridePendingTransition(R.anim.move_right_in_activity,
								R.anim.move_left_out_activity);
					} else {
						Toast.makeText(getApplicationContext(),
								"Empty group(s) found!", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							"No group found!", Toast.LENGTH_SHORT).show();
				}

			}
		});

	}
	
	@Override
	public void onBackPressed() {
		// Plays the reverse of the slide used when moving forward.
		super.onBackPressed();
		overridePendingTransition(R.anim.move_left_in_activity,
				R.anim.move_right_out_activity);	
	}

	/**
	 * Returns the number of contacts that belong to the given group.
	 *
	 * @param group_id
	 */
	public int contactCount(long group_id) {
		// Counts the rows in Data that are group-membership entries for this group row id, one per
		// member contact.
		String[] projection = new String[] { ContactsContract.Data.DISPLAY_NAME,
				ContactsContract.Data.CONTACT_ID };
		String where = ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID
				+ "= ? AND "
				+ ContactsContract.Data.MIMETYPE
				+ "='"
				+ ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE
				+ "'";
		String[] selection = new String[] { String.valueOf(group_id) };

		Cursor c = getContentResolver().query(
				ContactsContract.Data.CONTENT_URI, projection, where, selection,
				null);
		int count = c.getCount();
		c.close();
		return count;
	}

	/**
	 * For each member of the group, queries that contact's phone numbers and shows each one as a
	 * toast and a log line; a null or empty membership cursor shows "contact not available"
	 * instead.
	 */
	public void getGroupContact(long group_id) {
		String[] projection = new String[] { ContactsContract.Data.DISPLAY_NAME,
				ContactsContract.Data.CONTACT_ID };
		String where = ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID
				+ "= ? AND "
				+ ContactsContract.Data.MIMETYPE
				+ "='"
				+ ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE
				+ "'";
		String[] selection = new String[] { String.valueOf(group_id) };

		Cursor c = getContentResolver().query(
				ContactsContract.Data.CONTENT_URI, projection, where, selection,
				null);
		if (c != null && c.moveToFirst()) {
			do {
				String name = c.getString(c
						.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
				long contactId = c
						.getLong(c
								.getColumnIndex(ContactsContract.Data.CONTACT_ID));
				Cursor phoneCursor = getContentResolver()
						.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID
										+ "=" + contactId, null, null);
				if (phoneCursor.moveToFirst()) {
					int numIdx = phoneCursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
					do {
						String number = phoneCursor.getString(numIdx);
						Log.d("your tag", "contact " + name + ":" + number);
						Toast.makeText(getApplicationContext(),
								"contact " + name + ":" + number,
								Toast.LENGTH_SHORT).show();
					} while (phoneCursor.moveToNext());
				}
				// Each member's phone cursor is closed before moving on to the next member.
				phoneCursor.close();
			} while (c.moveToNext());
		} else {
			Toast.makeText(getApplicationContext(), "contact not available",
					Toast.LENGTH_SHORT).show();
		}
		if (c != null)
			c.close();
	}
}
