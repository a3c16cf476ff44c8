/*
 * Collects one or more comma-separated mobile numbers, a message and an optional schedule, then
 * passes them to the Summary screen for sending. Sender IDs, balances and login details arrive as
 * Intent extras in onCreate and are kept in static fields. The spinner listener records the chosen
 * sender ID. The Next handler validates and counts the numbers, then forwards everything,
 * including the balance that matches the transactional flag. In transactional mode the template
 * button starts GetTemplate, waits for its XML, parses it into listTemplates and shows the
 * templates in a dialog. The date and time fields start at the current moment and are updated by
 * picker dialogs built in onCreateDialog.
 */
package com.developer.gkweb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.developer.gkweb.utility.AlertDialogManager;
import com.developer.gkweb.utility.ConnectionDetector;
import com.developer.gkweb.utility.ValidateMobile;
import com.developer.gkweb.utility.XMLParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SendSingleSms extends Activity {
	EditText edtToMobilleNumber;
	EditText edtMessage;
	Button btnNext, btnSelectTemplate;
	TextView txtTotalCount, txtCharCount;
	ConnectionDetector conn;
	/**
	 * Assigned only by the spinner listener and read by the Next handler when it builds the
	 * Summary intent.
	 */
	static String SelectedSenderID;
	/**
	 * Upper limit on message length. The text watcher cuts text to this length and reports
	 * remaining characters against it, so a 459-character message counts as three SMS parts.
	 */
	public static int MaxCount = 459;
	public static String SenderId;
	/**
	 * Recomputed from zero by the focus listener and again by the Next handler. Because it is
	 * static, the value is shared through the class rather than held per instance.
	 */
	public static int ContactCount;
	static String MobileNumbers;
	static String txtmessage;
	Spinner senderidSpinner;
	List<String> items;
	static String promoBalance;
	static String transbalance;
	public static String username;
	public static String password;
	CheckBox isSchedule;
	RadioGroup rbgMessageType = null;
	LinearLayout lvSchedule = null;
	String Date, Time;

	/**
	 * Mirrors the schedule checkbox. It is forwarded to Summary even when false, together with
	 * whatever the date and time fields hold.
	 */
	boolean isScheduled;
	boolean isTransactional = false;
	String scheduleTime;

	private int year;
	private int month;
	private int day, hour, minute;

	/**
	 * Raw XML from the last GetTemplate run, parsed in GetTemplatesFromUrl.
	 */
	private String xml = "";
	EditText edtDate, edtTime;
	static final String KEY_Template = "Template";
	static final String KEY_TemplateString = "TemplateString";
	/**
	 * Copy of listTemplates taken each time the template dialog opens. The dialog's click listener
	 * indexes into it by position.
	 */
	private CharSequence[] templateItems = null;
	private List<String> listTemplates = new ArrayList<String>();

	AlertDialogManager alert = new AlertDialogManager();

	@Override
	@SuppressLint("ClickableViewAccessibility")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Single Message");
		setContentView(R.layout.activity_send_single_sms);

		Intent intent = getIntent();
		// Defaults to false when the extra is absent. It decides which balance is forwarded and
		// whether template selection is enabled.
		isTransactional = intent.getBooleanExtra("IsTransactional", false);
		transbalance = intent.getStringExtra("TransactionalBalance");
		promoBalance = intent.getStringExtra("PromotionalBalance");
		SenderId = intent.getStringExtra("SenderId");
		username = intent.getStringExtra("username");
		password = intent.getStringExtra("password");
		senderidSpinner = (Spinner) findViewById(R.id.spinner1);
		edtToMobilleNumber = (EditText) findViewById(R.id.edtSendSingle);
		edtMessage = (EditText) findViewById(R.id.edtMessageText);
		edtMessage.setSelection(0);
		btnNext = (Button) findViewById(R.id.buttonNext);
		btnSelectTemplate = (Button) findViewById(R.id.buttonSelectTemplate);
		txtTotalCount = (TextView) findViewById(R.id.TotalText);
		txtCharCount = (TextView) findViewById(R.id.txtCharCount);

		isSchedule = (CheckBox) findViewById(R.id.chkSchedule);
		edtDate = (EditText) findViewById(R.id.editDate);
		edtTime = (EditText) findViewById(R.id.editTime);
		rbgMessageType = (RadioGroup) findViewById(R.id.radioMessagetype);

		lvSchedule = (LinearLayout) findViewById(R.id.lvSchedule);
		lvSchedule.setVisibility(View.GONE);

		Log.d("SENDERIDSINGLE:", SenderId);
		// Sender IDs arrive as one comma-separated string, and the regex also strips spaces around
		// each comma. For example, "A1, B2 ,C3" gives the spinner entries A1, B2 and C3.
		items = Arrays.asList(SenderId.split("\\s*,\\s*"));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, items);
		senderidSpinner.setAdapter(adapter);
		senderidSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						SendSingleSms.SelectedSenderID = parent
								.getItemAtPosition(position).toString();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
		edtToMobilleNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// Counts the non-empty entries whenever focus is gained or lost. For example,
				// "a,,b" splits into a, an empty entry and b, giving 2. Unlike the Next handler,
				// no validation is applied here.
				ContactCount = 0;
				MobileNumbers = edtToMobilleNumber.getText().toString();
				String[] tempnums = MobileNumbers.split("\\s*,\\s*");
				for (String mobileno : tempnums) {
					if (!mobileno.isEmpty())
						ContactCount++;
				}
				txtTotalCount.setText("Total Count :" + ContactCount);
			}
		});

		edtMessage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
			}
		});

		// Selects the "##Field##" placeholder so it can be typed over
		edtMessage.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Only the first occurrence of the placeholder is selected. Both branches return
				// false, so the EditText still receives the touch itself.
				if (edtMessage.getText().toString().indexOf("##Field##") != -1) {
					int start = edtMessage.getText().toString()
							.indexOf("##Field##");
					int end = edtMessage.getText().toString()
							.indexOf("##Field##") + "##Field##".length();
					Log.d("Start:", String.valueOf(start));
					Log.d("Start:", String.valueOf(end));
					edtMessage.setSelection(start, end);
					return false;
				} else {
					return false;
				}
			}
		});

		edtMessage.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Maps length to SMS parts: up to 160 characters is 1 part, 161 to 306 is 2, and
				// 307 to 459 is 3. Remaining is always MaxCount minus the length. For example, 200
				// characters shows 259 remaining and 2 SMS.
				int SMSCount = 0;
				int remainChars = SendSingleSms.MaxCount;
				int charCount = edtMessage.getText().length();
				if (charCount <= 160) {
					SMSCount = 1;
					remainChars = SendSingleSms.MaxCount - charCount;
				} else if ((charCount > 160) && (charCount <= 306)) {
					SMSCount = 2;
					remainChars = SendSingleSms.MaxCount - charCount;
				} else if ((charCount > 306) && (charCount <= SendSingleSms.MaxCount)) {
					SMSCount = 3;
					remainChars = SendSingleSms.MaxCount - charCount;
				} else {
					// Longer text, such as a large paste, is cut back to its first MaxCount
					// characters rather than rejected.
					edtMessage
							.setText(edtMessage.getText().toString()
									.substring(0, SendSingleSms.MaxCount));
					return; // the call for the cut text has shown the count
				}
				txtCharCount.setText(" Remaining :" + remainChars + " ["
						+ SMSCount + " SMS]");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable edt) {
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

		// Templates are offered only for transactional messages.
		if (isTransactional)
			btnSelectTemplate.setEnabled(true);
		else
			btnSelectTemplate.setEnabled(false);

		btnSelectTemplate.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// GetTemplatesFromUrl waits on the background task, so listTemplates is already
				// filled when the array copy below is taken.
				GetTemplatesFromUrl();

				templateItems = listTemplates
						.toArray(new CharSequence[listTemplates.size()]);
				for (int i = 0; i < templateItems.length; i++) {
					Log.d("Temp:", templateItems[i].toString());
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(
						SendSingleSms.this);
				builder.setTitle("Choose Template");
				builder.setItems(templateItems,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The chosen template replaces the whole text, and the cursor goes
								// to its end. Any ##Field## in the template is then selected by
								// the touch listener.
								edtMessage.setText("");
								edtMessage.setText(templateItems[which]);
								edtMessage.setSelection(edtMessage.getText()
										.toString().length());
							}
						});
				builder.create().show();
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				conn = new ConnectionDetector(getApplicationContext());
				ContactCount = 0;
				txtmessage = edtMessage.getText().toString();
				MobileNumbers = edtToMobilleNumber.getText().toString();
				
				ValidateMobile objVM = new ValidateMobile();
				// Empty entries are dropped from the comma-separated result of ValidateNumbers,
				// and the rest are rejoined with commas. For example, a result of "98,,97" gives
				// MobNums "98,97" and a count of 2.
				String[] tempnums = objVM.ValidateNumbers(MobileNumbers).split("\\s*,\\s*");
				String MobNums="";
				for (String mobileno : tempnums) {
					if (!mobileno.isEmpty()){
						// A comma is added only between entries, never before the first one.
						MobNums=(MobNums=="") ? MobNums+mobileno : MobNums+","+mobileno;
						ContactCount++;
					}
				}

				txtTotalCount.setText("Total Count :" + ContactCount);
				// Nothing is forwarded unless at least one number remains and a connection is
				// available. Either failure shows a message and keeps the user on this screen.
				if (ContactCount > 0)
				{
					if (conn.isConnectedToInternet()) {

						String balance = "";
						// Summary receives a single balance under the TransactionalBalance key,
						// whichever message type is selected.
						if (isTransactional)
							balance = transbalance;
						else
							balance = promoBalance;

						Date = edtDate.getText().toString().trim();
						Time = edtTime.getText().toString().trim();

						// Trim removes the trailing space that both formatters append, so the
						// combined value is the date, one space, then the time.
						scheduleTime = edtDate.getText().toString().trim()
								+ " "
								+ edtTime.getText().toString().trim();
						Log.d("STIME", scheduleTime);
						Intent i = new Intent(getApplicationContext(),
								Summary.class);
						i.putExtra("username", username);
						i.putExtra("password", password);
						i.putExtra("singlemessage", "true");
						i.putExtra("senderid",
								SelectedSenderID.toString());
						i.putExtra("MobnileNumbers", MobNums);
						i.putExtra("TransactionalBalance", balance);
						i.putExtra("totalCount", ContactCount);
						i.putExtra("message", txtmessage);
						i.putExtra("isScheduled", isScheduled);
						i.putExtra("IsTransactional", isTransactional);
						i.putExtra("scheduleTime", scheduleTime);
						i.putExtra("Date", Date);
						i.putExtra("Time", Time);
						startActivity(i);
					} else {
						alert.showAlertDialog(SendSingleSms.this,
								"Connection not available!",
								"Connect to Internet...", false);
					}
				} else {
					Toast.makeText(getApplicationContext(),
							"Please enter atleast one valid number",
							Toast.LENGTH_LONG).show();
				}
				// Runs on every click, including the error branches where no activity is started.
				overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
			}
		});

		setCurrentDateOnView();
		addListenerOnButton();
	}

	/**
	 * Clears and then refills listTemplates. get() waits for the task's result. Any exception
	 * while fetching, logging or parsing is caught and logged, leaving only the templates added
	 * before it.
	 */
	private void GetTemplatesFromUrl() {
		listTemplates.clear();
		GetTemplate gettemplate = new GetTemplate();
		gettemplate.execute(username, password);

		XMLParser Parser = new XMLParser();

		try {
			xml = gettemplate.get();
			Log.d("Templates", xml);
			// Each Template element contributes the text of its TemplateString child, in document
			// order.
			NodeList nl = Parser.getDomElement(xml).getElementsByTagName(KEY_Template);
			Log.d("Lenght:", String.valueOf(nl.getLength()));

			// looping through all Template nodes
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				String template = Parser.getValue(e, KEY_TemplateString);
				listTemplates.add(template);
			}
			Log.d("Templates:", listTemplates.toString());

		} catch (Exception e) {
			Log.d("Exception", e.toString());
		}
	}

	/**
	 * Seeds both the fields and the picker state with the current moment. Calendar months are
	 * 0-based, so month+1 is displayed while the stored month stays 0-based for DatePickerDialog.
	 * Values are not zero-padded, so five past nine shows as "9:5 ".
	 */
	private void setCurrentDateOnView() {

		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);

		// set current time into output textview
		edtTime.setText(new StringBuilder().append(hour).append(":")
				.append(minute).append(" "));

		// set current date into output field
		edtDate.setText(new StringBuilder().append(year).append("/")
				.append(month + 1).append("/").append(day).append(" "));
	}

	private void addListenerOnButton() {
		ImageButton btnPickDate = (ImageButton) findViewById(R.id.buttonDate);
		ImageButton btnPickTime = (ImageButton) findViewById(R.id.buttonTime);
		btnPickDate.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// IDs 1 and 2 select the date and time dialogs in onCreateDialog.
				showDialog(1);
			}
		});
		btnPickTime.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showDialog(2);
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The pickers open at the stored year, month, day, hour and minute, and the time picker
		// uses 24-hour mode. Any other id returns null.
		switch (id) {
		case 1:
			System.out.println("onCreateDialog  : " + id);
			return new DatePickerDialog(this, datePickerListener, year, month,
					day);
		case 2:
			System.out.println("onCreateDialog2  : " + id);
			return new TimePickerDialog(this, timePickerListener, hour, minute,
					true);
		}

		return null;
	}

	/**
	 * Stores the picked hour and minute so the fields stay in step, then rewrites the time field
	 * in the same H:M form.
	 */
	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int selectedHour, int selectedMin) {

			hour = selectedHour;
			minute = selectedMin;

			// set selected time into output textview
			edtTime.setText(new StringBuilder().append(hour).append(":")
					.append(selectedMin).append(" "));
		}
 
	};

	/**
	 * Keeps month 0-based in the field and adds one only for display, matching
	 * setCurrentDateOnView.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			// set selected date into output field
			edtDate.setText(new StringBuilder().append(year).append("/")
					.append(month + 1).append("/").append(day).append(" "));
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Slides in the reverse direction of the transition used when Next opens Summary.
		overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.send_single_sms, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_settings:
			// With CLEAR_TOP, activities above an existing DashBoard are removed, and this screen
			// then finishes.
			Intent i = new Intent(getApplicationContext(), DashBoard.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Fetches the template XML with one GET request whose query carries the URL-encoded user from
	 * params[0] and password from params[1]. On any exception it logs the error and returns null,
	 * because responseString is set only after the whole body has been read.
	 */
	class GetTemplate extends AsyncTask<String, Void, String> {
		private static final String TAG = "Balance";
		String responseString = null;

		@Override
		public String doInBackground(String... params) {
			String baseUrl = "https://login.sms-portal.example/Rest/Messaging.svc/template";
			try {
				String url = baseUrl + "?user="
						+ URLEncoder.encode(String.valueOf(params[0]), "UTF-8")
						+ "&password="
						+ URLEncoder.encode(String.valueOf(params[1]), "UTF-8");
				URL obj = new URL(url);
				HttpURLConnection con = (HttpURLConnection) obj
						.openConnection();
				con.setRequestMethod("GET");
				int responseCode = con.getResponseCode();
				Log.d(TAG, "\nSending 'GET' request to URL : " + baseUrl);
				Log.d(TAG, "Response Code : " + responseCode);
				BufferedReader inStreamReader = new BufferedReader(
						new InputStreamReader(con.getInputStream()));
				String inputLine;
				StringBuffer response = new StringBuffer();
				// Line breaks are dropped as the body is joined into one string.
				while ((inputLine = inStreamReader.readLine()) != null) {
					response.append(inputLine);
				}
				inStreamReader.close();
				responseString = response.toString();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "Catch :" + e.toString());
			}
			return responseString;
		}
	}
}
