/*
 * Lets the user write one SMS for the contact groups chosen on the previous screen, optionally
 * schedule it, and passes everything to the Summary screen. onCreate reads the account, groups,
 * sender and balances from the launching intent and wires the listeners. The listeners keep a live
 * count of remaining characters and SMS parts, fetch message templates over HTTP in transactional
 * mode, and show date and time pickers. The Next button gathers the text, schedule and balance
 * into the intent for Summary.
 */
package com.developer.gkweb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.developer.gkweb.utility.AlertDialogManager;
import com.developer.gkweb.utility.ConnectionDetector;
import com.developer.gkweb.utility.XMLParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ComposeGroupMessge extends Activity {

	EditText edtGrpMessage, edtDate, edtTime;
	Button btnNext;
	RadioGroup rbgMessageType = null;
	Button btnSelectTemplate;
	TextView tvSenderId, tvGroups, tvTotalCount, tvCharCount;
	/**
	 * Shared by every instance; the text watcher stores the current text length here and then
	 * overwrites it with the characters still allowed.
	 */
	static int Count;
	/**
	 * Upper bound on message length: 160 characters fit one SMS, up to 306 fit two, and up to 459
	 * fit three.
	 */
	static int MaxCount = 459;
	/**
	 * Public and static, so each onCreate overwrites them and other classes can read the values
	 * last received from the intent.
	 */
	public static String username, password, transBalance, promoBalance,
			groupids, SenderId, groupnames, ContactCount;

	ArrayList<String> GrpNameList;
	ArrayList<Integer> GrpIdsList;

	/**
	 * Array copy of listTemplates, rebuilt on each template button click, so the dialog's item
	 * click can index the same entries it shows.
	 */
	private CharSequence[] templateItems = null;

	private List<String> listTemplates = new ArrayList<String>();
	private String xml = "";
	LinearLayout lvSchedule = null;
	CheckBox isSchedule;
	boolean isScheduled, isTransactional;
	/**
	 * Filled only when Next is clicked, from the date and time fields as they stand at that
	 * moment.
	 */
	String Date, Time, scheduleTime;
	ConnectionDetector conn;
	TranslateAnimation animate = null;
	AlertDialogManager alert = new AlertDialogManager();

	static final String KEY_Template = "Template";
	static final String KEY_TemplateString = "TemplateString";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compose_group_messge);

		setTitle("Group Message");

		Intent intent = getIntent();
		username = intent.getStringExtra("username");
		password = intent.getStringExtra("password");
		GrpNameList = intent.getStringArrayListExtra("GroupsName");
		GrpIdsList = intent.getIntegerArrayListExtra("GroupIds");
		SenderId = intent.getStringExtra("SenderId");
		transBalance = intent.getStringExtra("TransactionalBalance");
		promoBalance = intent.getStringExtra("PromotionalBalance");
		ContactCount = intent.getStringExtra("ContactCount");

		edtGrpMessage = (EditText) findViewById(R.id.edtgrpMessageText);
		btnNext = (Button) findViewById(R.id.buttongrpNext);
		rbgMessageType = (RadioGroup) findViewById(R.id.radioMessagetype);
		btnSelectTemplate = (Button) findViewById(R.id.buttonSelectTemplate);
		tvSenderId = (TextView) findViewById(R.id.selectedSenderid);
		tvGroups = (TextView) findViewById(R.id.selctedgroup);
		tvTotalCount = (TextView) findViewById(R.id.TotalgrpText);
		tvCharCount = (TextView) findViewById(R.id.txtgrpCharCount);
		isSchedule = (CheckBox) findViewById(R.id.chkSchedule);

		isTransactional = intent.getBooleanExtra("IsTransactional", false);
		// Both list extras must be present, because join iterates them; the joined strings are
		// what Summary later receives.
		groupnames = TextUtils.join(",", GrpNameList);
		groupids = TextUtils.join(",", GrpIdsList);

		tvGroups.setText(groupnames);
		tvSenderId.setText(SenderId);
		tvTotalCount.setText("Total Count: " + ContactCount);

		edtDate = (EditText) findViewById(R.id.editDate);
		edtTime = (EditText) findViewById(R.id.editTime);

		lvSchedule = (LinearLayout) findViewById(R.id.lvSchedule);
		// The schedule panel stays hidden until the checkbox is ticked.
		lvSchedule.setVisibility(View.GONE);

		edtGrpMessage.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable arg0) {

			}

			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Maps the text length to SMS parts and remaining characters; for 200 characters
				// this shows "Remaining :259 [2 SMS]", and for exactly 160 it shows 299 with 1
				// SMS.
				Count = edtGrpMessage.getText().length();
				int smsCount = 0;
				if (Count <= 160) {
					smsCount = 1;
					Count = MaxCount - Count;
				} else if (Count > 160 && Count <= 306) {
					smsCount = 2;
					Count = MaxCount - Count;
				} else if (Count > 306 && Count <= MaxCount) {
					smsCount = 3;
					Count = MaxCount - Count;
				} else {
					// Text over 459 characters is cut to its first 459; setText fires this watcher
					// again with length 459, which falls in the three-part case and shows 0
					// remaining.
					edtGrpMessage.setText(edtGrpMessage.getText().toString()
							.substring(0, MaxCount));
					Count = MaxCount;
					return; // the call for the cut text has shown the count
				}
				tvCharCount.setText("Remaining :" + Count + " [" + smsCount
						+ " SMS]");
			}
		});

		edtGrpMessage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// select the first "##Field##" placeholder so it can be overwritten
				if (edtGrpMessage.getText().toString().indexOf("##Field##") != -1) {
					// For "Hi ##Field##" Start is 3 and End is 3 + 9 = 12, so exactly the
					// placeholder is selected and typing replaces it; only the first occurrence is
					// picked.
					int Start = edtGrpMessage.getText().toString()
							.indexOf("##Field##");
					int End = edtGrpMessage.getText().toString()
							.indexOf("##Field##") + "##Field##".length();

					Log.d("Start:", String.valueOf(Start));
					Log.d("Start:", String.valueOf(End));

					edtGrpMessage.setSelection(Start, End);
				}
				// Returning false lets the normal touch handling still run, so the field keeps
				// focus, cursor and keyboard behaviour.
				return false;
			}
		});

		isSchedule
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						isScheduled = isChecked;
						if (isScheduled) {
							lvSchedule.setVisibility(View.VISIBLE);
						} else {
							lvSchedule.setVisibility(View.GONE);
						}
					}
				});

		// Templates are offered only for transactional messages; in promotional mode the button
		// stays disabled.
		if (isTransactional) {
			btnSelectTemplate.setEnabled(true);
		} else {
			btnSelectTemplate.setEnabled(false);
		}

		btnSelectTemplate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg) {

				// Blocks until the template request finishes, so listTemplates is complete (or
				// empty on failure) before it is copied into the dialog items.
				GetTemplatesFromUrl();
				templateItems = listTemplates.toArray(new CharSequence[listTemplates
						.size()]);
				for (int i = 0; i < templateItems.length; i++) {
					Log.d("Temp:",templateItems[i].toString());
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ComposeGroupMessge.this);
				builder.setTitle("Choose Template");

				builder.setItems(templateItems, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int item) {
								edtGrpMessage.setText("");
								// Picking a template replaces the whole message, and the selection
								// then puts the cursor at its end.
								edtGrpMessage.setText(templateItems[item]);
								edtGrpMessage.setSelection(edtGrpMessage
										.getText().toString().length());

							}
						});
				AlertDialog alert = builder.create();
				alert.show();

			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				conn = new ConnectionDetector(getApplicationContext());
				// The screen is only left while a connection exists; otherwise an alert is shown
				// and nothing is sent on.
				if (conn.isConnectedToInternet()) {
					// Summary receives a single balance under the TransactionalBalance key, chosen
					// by the message type.
					String balance = isTransactional ? transBalance
							: promoBalance;

					Date = edtDate.getText().toString().trim();
					Time = edtTime.getText().toString().trim();
					// Joins the trimmed date and time with one space, so year/month/day and
					// hour:minute become "year/month/day hour:minute".
					scheduleTime = edtDate.getText().toString().trim() + " "
							+ edtTime.getText().toString().trim();

					Intent nextIntent = new Intent(getApplicationContext(),
							Summary.class);
					nextIntent.putExtra("username", username);
					nextIntent.putExtra("password", password);
					nextIntent.putExtra("singlemessage", "false");
					nextIntent.putExtra("senderid", SenderId);
					// The MobnileNumbers key carries the comma-joined group names, not phone
					// numbers.
					nextIntent.putExtra("MobnileNumbers", groupnames);
					nextIntent.putExtra("groupids", groupids);
					nextIntent.putExtra("TransactionalBalance", balance);
					// ContactCount must be a decimal integer string; otherwise parseInt throws
					// NumberFormatException here.
					nextIntent.putExtra("totalCount",
							Integer.parseInt(ContactCount));
					nextIntent.putExtra("message", edtGrpMessage.getText()
							.toString());
					nextIntent.putExtra("isScheduled", isScheduled);
					nextIntent.putExtra("IsTransactional", isTransactional);
					nextIntent.putExtra("scheduleTime", scheduleTime);
					nextIntent.putExtra("Date", Date);
					nextIntent.putExtra("Time", Time);
					startActivity(nextIntent);
					overridePendingTransition(R.anim.move_right_in_activity,R.anim.move_left_out_activity);
				} else {
					alert.showAlertDialog(ComposeGroupMessge.this,
							"Connection not available!",
							"Connect to Internet...", false);
				}
			}
		});

		// Must run before any picker is opened, because the picker dialogs start from the year,
		// month, day, hour and minute fields this sets.
		setCurrentDateOnView();
		addListenerOnButton();

	}

	/**
	 * Fills listTemplates with the TemplateString text of each Template element in the XML that
	 * GetTemplate returns; the list is cleared first so repeated clicks do not duplicate entries.
	 */
	private void GetTemplatesFromUrl() {
		listTemplates.clear();
		GetTemplate gettemplate = new GetTemplate();
		gettemplate.execute(username, password);
		XMLParser parser = new XMLParser();
		try {
			// get() waits for doInBackground to finish and returns its string, which is null when
			// the request failed.
			xml = gettemplate.get();
			Log.d("Templates", xml);
			Document doc = parser.getDomElement(xml); // getting
														// DOM element

			NodeList nl = doc.getElementsByTagName(KEY_Template);
			Log.d("Lenght:", String.valueOf(nl.getLength()));
			// looping through all <Template> nodes
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				// adding each template text to the list
				String temp = parser.getValue(e, KEY_TemplateString);
				listTemplates.add(temp);
			}
			Log.d("Templates:", listTemplates.toString());
		} catch (Exception e) {
			Log.d("Exception", e.toString());
		}

	}

	private void setCurrentDateOnView() {

		// Seeds the picker state with the current local date and time and shows it in both fields.
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		// set current time into textview
		edtTime.setText(new StringBuilder().append(hour).append(":")
				.append(minute).append(" "));

		// set current date into textview
		edtDate.setText(new StringBuilder().append(year)
				.append("/").append((month + 1)).append("/").append(day)
				.append(" "));

	}

	// open the date and time pickers from their buttons
	private void addListenerOnButton() {

		final ImageButton buttonDate = (ImageButton) findViewById(R.id.buttonDate);
		final ImageButton buttonTime = (ImageButton) findViewById(R.id.buttonTime);

		buttonDate.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				showDialog(DATE_DIALOG_ID);

			}
		});
		buttonTime.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				showDialog(TIME_DIALOG_ID);

			}
		});

	}

	/**
	 * Current picker time; set by setCurrentDateOnView and then by each confirmed time choice.
	 */
	private int hour;
	private int minute;

	@SuppressWarnings("deprecation")
	// popup date or time picker dialog
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {

		case DATE_DIALOG_ID:
			System.out.println("onCreateDialog  : " + id);
			// date picker dialog
			dialog = new DatePickerDialog(this, datePickerListener, year, month,
					day);
			break;
		case TIME_DIALOG_ID:
			System.out.println("onCreateDialog2  : " + id);

			dialog = new TimePickerDialog(this, timePickerListener, hour,
					minute, true);
			break;

		}
		return dialog;
	}

	// the callback received when the user "sets" the time in the dialog
	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {

		// The parameters shadow the fields, so the fields are assigned through the outer-class
		// reference.
		public void onTimeSet(TimePicker view, int hour, int minute) {
			ComposeGroupMessge.this.hour = hour;
			ComposeGroupMessge.this.minute = minute;

			// set selected time into textview
			edtTime.setText(new StringBuilder().append(ComposeGroupMessge.this.hour)
					.append(":").append(minute).append(" "));

		}

	};

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			// Stores the chosen date so the shared fields follow the pick, then rewrites the date
			// field in the same year/month/day format as setCurrentDateOnView.
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			// set selected date into textview
			edtDate.setText(new StringBuilder().append(year)
					.append("/").append((month + 1)).append("/").append(day)
					.append(" "));

		}
	};

	private int year;
	private int month;
	private int day;

	/**
	 * Ids passed to showDialog and matched in onCreateDialog's switch.
	 */
	static final int DATE_DIALOG_ID = 1;
	static final int TIME_DIALOG_ID = 2;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the reverse of the slide used when opening Summary.
		overridePendingTransition(R.anim.move_left_in_activity,
				R.anim.move_right_out_activity);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.compose_group_messge, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item goes to DashBoard; CLEAR_TOP removes the activities above an existing
		// DashBoard, and finish closes this screen.
		if (id == R.id.action_settings) {
			Intent i = new Intent(getApplicationContext(), DashBoard.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Runs the template GET request off the main thread and returns the response body as one
	 * string, or null on any failure.
	 */
	class GetTemplate extends AsyncTask<String, Void, String> {

		private static final String TAG = "Balance";

		/**
		 * Stays null unless the whole body is read, so a failed request returns null.
		 */
		String responseString = null;

		@Override
		public String doInBackground(String... params) {
			// Uri.encode escapes the user name and password so characters such as & or spaces
			// cannot break the query string.
			String url = "https://api.messaging.example/Rest/Messaging.svc/template?user="
					+ Uri.encode(params[0]) + "&password=" + Uri.encode(params[1]);

			try {
				URL obj = new URL(url);
				HttpURLConnection con = (HttpURLConnection) obj
						.openConnection();

				// optional default is GET
				con.setRequestMethod("GET");

				// getResponseCode sends the request; for an error status getInputStream throws,
				// which the catch turns into a null result.
				int responseCode = con.getResponseCode();
				Log.d(TAG, "\nSending 'GET' request for user : " + params[0]);
				Log.d(TAG, "Response Code : " + responseCode);

				BufferedReader bis = new BufferedReader(new InputStreamReader(
						con.getInputStream()));
				String inputLine;
				StringBuffer response = new StringBuffer();

				// Lines are appended without separators, so line breaks in the XML body are
				// dropped.
				while ((inputLine = bis.readLine()) != null) {
					response.append(inputLine);
				}
				bis.close();
				responseString = response.toString();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "Catch :" + e.toString());
			}
			return responseString;
		}

	}

}
