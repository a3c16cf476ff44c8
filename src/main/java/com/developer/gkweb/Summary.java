/*
 * Shows a summary of an SMS request handed over by the previous screen and, when the button is
 * pressed, posts it as an XML SmsQueue document to an HTTPS gateway in a background task. onCreate
 * copies the intent extras into mostly static fields, fills the text views and packs the passing
 * list in one of four layouts: single or bulk, each immediate or scheduled. SendMessage reads that
 * list purely by position, picks the gateway id from isTransactional, posts the XML and returns
 * the reply text. onPostExecute reads ErrorCode and ErrorMessage from the reply, returning to
 * DashBoard on "000" and showing the error otherwise. The order of entries in passing and the
 * indices used in doInBackground must be changed together.
 */
package com.developer.gkweb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.developer.gkweb.utility.AlertDialogManager;
import com.developer.gkweb.utility.ConnectionDetector;
import com.developer.gkweb.utility.XMLParser;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.w3c.dom.Document;

public class Summary extends Activity {
	private static final String TAG = "SendMessageActivity";
	ConnectionDetector conn; 
	TextView tvSenderids, tvMobilenumbers, tvTotalCount, tvMessageBody, tvCreditBalance, tvResponse, txtSchedule;
	Button btnSend; 
	//Schedule Date and Time
	public static String textDate;
	public static String textTime; 
	/**
	 * Sent as SchedTime in the request, while textDate and textTime only feed the on-screen
	 * schedule line.
	 */
	public static String scheduleTime; 
	//Loading Dialog
	public ProgressBar progressBar;
	LinearLayout lvDateAndTime = null; 
	//Passing Variable 
	public static String username,password, singlemessage, groupids,MobileNumbers, SelectedSenderID, MessageBody , transbalance;
	public static String MessageSendingUrl;
	public static int totalCount; 
	boolean	isScheduled; 
	//XML Node Keys 
	static final String KEY_ErrorCode  			=	"ErrorCode"; 
	static final String KEY_ErrorMessage  		= 	"ErrorMessage"; 
	static final String KEY_Response  			= 	"Response"; 
	 /**
	  * SendMessage declares its own responseString, so the task's reads and writes inside
	  * doInBackground do not touch this field.
	  */
	 String responseString ="" ; 
	//Create Instance of Alert Dialogue
	AlertDialogManager alert = new AlertDialogManager();
	// Passing Code 
	ArrayList<String> passing = new ArrayList<String>(); 
	boolean isTransactional = false; 
	
	@SuppressWarnings({ "deprecation", "unchecked" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_summary);
		
		Intent previous = getIntent(); 
		SelectedSenderID= previous.getStringExtra("senderid");
		username= previous.getStringExtra("username");
		password= previous.getStringExtra("password");
		singlemessage = previous.getStringExtra("singlemessage");
		MessageBody = previous.getStringExtra("message");
		transbalance = previous.getStringExtra("TransactionalBalance");
		// Defaults to 0 when the extra is absent; it is only displayed, never sent.
		totalCount = previous.getIntExtra("totalCount", 0);
		isScheduled = previous.getBooleanExtra("isScheduled", false);
		isTransactional = previous.getBooleanExtra("IsTransactional", false);
		
		
		tvSenderids=(TextView) findViewById(R.id.senderids);
		tvMobilenumbers=(TextView) findViewById(R.id.selectednumbers);
		tvTotalCount=(TextView) findViewById(R.id.totalmessages);
		tvMessageBody=(TextView) findViewById(R.id.messagebody);
		tvCreditBalance=(TextView) findViewById(R.id.creditbalance);
		tvResponse=(TextView) findViewById(R.id.tvResponseMessage);
		btnSend=(Button) findViewById(R.id.sendButton);
		conn = new ConnectionDetector(getApplicationContext());
		txtSchedule =  (TextView) findViewById(R.id.scheduleTimeAndDate);
		lvDateAndTime  = (LinearLayout) findViewById(R.id.lvDateAndTime);
		lvDateAndTime.setVisibility(View.GONE);
		
		 Log.d("ISTRANSACTIONAl:",String.valueOf(isTransactional));
		 
		// singlemessage is compared as the string "true", so a missing extra makes equals throw a
		// NullPointerException here.
		if( singlemessage.equals("true")){
			
		// The extra key must match, spelling included, the key the calling screen used, otherwise
		// MobileNumbers is null and trim throws.
		MobileNumbers = previous.getStringExtra("MobnileNumbers");
		tvSenderids.setText(SelectedSenderID.toString());
		tvMobilenumbers.setText(MobileNumbers.trim().toString());
		tvMessageBody.setText(MessageBody.toString());
		tvCreditBalance.setText(transbalance.toString());
		tvTotalCount.setText(Integer.toString(totalCount));
		 
		// Immediate single send: seven entries, with index 0 marking the single branch for
		// doInBackground.
		if( isScheduled == false){
		// Set Passing Parameters -- Single SMS  and  Complete argument List passed Here 
		 passing.add("single"); 
		 passing.add(username);
		 passing.add(password);
		 passing.add(MobileNumbers.trim().toString());
		 passing.add(SelectedSenderID.toString());
		 passing.add(MessageBody);
		 passing.add("0");
		}
		else {
			lvDateAndTime.setVisibility(View.VISIBLE);
			textDate=previous.getStringExtra("Date");
			textTime=previous.getStringExtra("Time");
			// Only the time part goes through replace, so a time of 10-30 shows as 10:30 while any
			// hyphens in textDate stay.
			txtSchedule.setText(textDate + (" " + textTime).replace('-', ':'));
			scheduleTime = previous.getStringExtra("scheduleTime");	
			btnSend.setText("Schedule Message");
			// Set Passing Parameters -- Single SMS and  Complete argument List passed here 
			passing.add("single"); 
			passing.add(username);
			passing.add(password);
			passing.add(MobileNumbers.trim().toString());
			passing.add(SelectedSenderID.toString());
			passing.add(MessageBody);
			passing.add("0");
			// The eighth entry, index 7, becomes SchedTime in the single scheduled XML.
			passing.add(scheduleTime);
		}
		}
		else{
		MobileNumbers = previous.getStringExtra("MobnileNumbers");
		groupids = previous.getStringExtra("groupids");
		
		tvSenderids.setText(SelectedSenderID.toString());
		tvMobilenumbers.setText(MobileNumbers.trim().toString());
		tvMessageBody.setText(MessageBody.toString());
		tvCreditBalance.setText(transbalance.toString());
		tvTotalCount.setText(Integer.toString(totalCount));
		
		// Bulk lists carry no marker, so index 0 is the user name; doInBackground tells the
		// layouts apart only by whether index 0 equals "single".
		if( isScheduled == false){
		// Set Passing Parameters -- Bulk SMS  and  Complete argument List passed Here 
		 passing.add(username);
		 passing.add(password);
		 passing.add( groupids.toString());
		 passing.add(SelectedSenderID.toString());
		 passing.add(MessageBody);
		 passing.add("0");
		}
		else {
			lvDateAndTime.setVisibility(View.VISIBLE); 
			textDate=previous.getStringExtra("Date");
			textTime=previous.getStringExtra("Time");
			txtSchedule.setText(textDate + (" " + textTime).replace('-', ':'));
			scheduleTime = previous.getStringExtra("scheduleTime");	
			btnSend.setText("Schedule Message");
			// Set Passing Parameters -- Bulk SMS  and  Complete argument List passed Here 
			 passing.add(username);
			 passing.add(password);
			 passing.add( groupids.toString());
			 passing.add(SelectedSenderID.toString());
			 passing.add(MessageBody);
			 passing.add("0");
			 // The seventh entry, index 6, becomes SchedTime in the bulk scheduled XML.
			 passing.add(scheduleTime);
		}
		}
		
		
		btnSend.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {					
					try{
					 if (conn.isConnectedToInternet()) {
					// The list is passed as the single varargs element, which doInBackground reads
					// as passingParameters[0]; each click starts a new task with the same list.
					new SendMessage().execute(passing);
					 } else {
						    // Offline clicks send nothing and leave the screen unchanged apart
						    // from the alert.
						    alert.showAlertDialog(Summary.this, "Connection not available!", "Connect to Internet...", false);
					 }
					}	
					catch (Exception e) {
						e.printStackTrace();
						Log.e(TAG,"VerifyUser Catch :"+e.toString());
					}
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		 super.onBackPressed();
		 // for Activity move-out transition
		 overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
		}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.summary, menu);
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Settings leaves for DashBoard and finishes this screen, so back does not return to the
        // summary.
        if( id==R.id.action_settings ){
        	Intent intent = new Intent(getApplicationContext(), DashBoard.class);
            startActivity(intent);
            finish();
         	return true;
        }
		return super.onOptionsItemSelected(item);
	}
	
	
	
	@SuppressWarnings("unchecked")
class SendMessage extends AsyncTask<ArrayList<String>, Void, String> { 
	
	private static final String TAG = "Login.SendMessage";
	private ProgressDialog pDialog;
	
	/**
	 * Stays null unless a 200 reply is read, so a non-200 status or an exception hands null to
	 * onPostExecute.
	 */
	String responseString=null; 
	@Override
	protected void onPreExecute() {
		// Not cancelable, so it blocks the screen until onPostExecute dismisses it on either the
		// success or the error path.
		pDialog = new ProgressDialog(Summary.this);
        pDialog.setMessage("Sending.....");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
	}

			@Override
    		public String doInBackground(ArrayList<String>... passingParameters) {
		
		try {
			// Gateway id 2 is used for transactional sends and 1 otherwise; the value goes into
			// the Gwid element in all four layouts.
			String Gwid ="1"; 
			if(isTransactional)
				Gwid="2";
			else
				Gwid="1";
				ArrayList<String> data = passingParameters[0];
				String xmlString ="";
				String mobilenumbers[]; 
				String singlexmlhead=""; 
				
				if(data.get(0).equals("single")){
					// Logic to Send Single Message 
					mobilenumbers = data.get(3).split("\\s*,\\s*");
					for (int i = 0; i < mobilenumbers.length; i++) {
					// Each number gets its own Message element carrying the same text; numbers are
					// HTML-escaped, while the text is URL-encoded, so spaces become '+'.
					singlexmlhead = singlexmlhead + "<Message><Number>"+TextUtils.htmlEncode(mobilenumbers[i])+"</Number>"+"<Text>"+URLEncoder.encode(data.get(5))+"</Text>"+"</Message>";
				}
				if(isScheduled == false){				
				
				// DataCoding takes index 6, the fixed "0" entry added in onCreate.
				xmlString = "<SmsQueue><Account><User>" + TextUtils.htmlEncode(data.get(1)) + "</User><Password>" + TextUtils.htmlEncode(data.get(2)) + "</Password></Account><MessageData><SenderId>"
						+ TextUtils.htmlEncode(data.get(4)) + "</SenderId><Gwid>" + Gwid + "</Gwid><DataCoding>" + data.get(6) + "</DataCoding></MessageData><Messages>"
						+singlexmlhead+"</Messages>" + "</SmsQueue>";
				}
				else {
									
					xmlString = "<SmsQueue><Account><User>" + TextUtils.htmlEncode(data.get(1)) + "</User><Password>" + TextUtils.htmlEncode(data.get(2)) + "</Password></Account><MessageData><SenderId>"
							+ TextUtils.htmlEncode(data.get(4)) + "</SenderId><Gwid>" + Gwid + "</Gwid><DataCoding>" + data.get(6) + "</DataCoding><SchedTime>"+TextUtils.htmlEncode(data.get(7))+"</SchedTime></MessageData><Messages>"
							+singlexmlhead+"</Messages>" + "</SmsQueue>";	
				}
			}
		else	{
			
			if(isScheduled == false){
		// Bulk sends name the recipients through GroupId, taken from index 2 without escaping, and
		// use a single Message with an empty Number.
		xmlString = "<SmsQueue><Account><User>" + TextUtils.htmlEncode(data.get(0)) + "</User><Password>" + TextUtils.htmlEncode(data.get(1)) + "</Password></Account><MessageData><SenderId>"
				+ TextUtils.htmlEncode(data.get(3)) + "</SenderId><Gwid>"+Gwid+"</Gwid><GroupId>" +data.get(2)+ "</GroupId><DataCoding>" + data.get(5) + "</DataCoding></MessageData><Messages><Message><Number></Number><Text>"
				+ URLEncoder.encode(data.get(4)) + "</Text></Message></Messages></SmsQueue>";
			}
			else
			{
				xmlString = "<SmsQueue><Account><User>" + TextUtils.htmlEncode(data.get(0)) + "</User><Password>" + TextUtils.htmlEncode(data.get(1)) + "</Password></Account><MessageData><SenderId>"
						+ TextUtils.htmlEncode(data.get(3)) + "</SenderId><Gwid>"+Gwid+"</Gwid><GroupId>" +data.get(2)+ "</GroupId><DataCoding>" + data.get(5) + "</DataCoding><SchedTime>"+TextUtils.htmlEncode(data.get(6))+"</SchedTime></MessageData><Messages><Message><Number></Number><Text>"
						+ URLEncoder.encode(data.get(4)) + "</Text></Message></Messages></SmsQueue>";
				
			}
			
		}
		 URL url = new URL("https://login.sms-gateway.example/Rest/Messaging.svc/mtsms");
         HttpURLConnection conn = (HttpURLConnection) url.openConnection();
         conn.setRequestMethod("POST");
         conn.setRequestProperty("Content-Type", "text/xml");
         // The length is the byte count of the whole XML string under the platform's default
         // charset.
         conn.setRequestProperty("Content-Length", Integer.toString(xmlString.getBytes().length));
         conn.setRequestProperty("Content-Language", "en-US"); 
         conn.setUseCaches (false);
         conn.setDoInput(true);
         conn.setDoOutput(true);
     //Write to the connection for sending post url data
			 		DataOutputStream wr = new DataOutputStream( conn.getOutputStream());
				      // The body is written and the stream closed before getResponseCode, which
				      // then waits for the server's reply.
				      wr.writeBytes(xmlString);
				      wr.flush();
				      wr.close();
		// Only status 200 reads a body; any other status falls through to the final return.
		if(conn.getResponseCode() == 200){  
			InputStream is = conn.getInputStream();
    		BufferedReader br = new BufferedReader(new InputStreamReader(is));
        	StringBuffer response = new StringBuffer();
        	String line;
        	// Each line read is followed by '\r', so a reply of two lines becomes "a\rb\r".
        	while ((line = br.readLine()) != null) {
        		response.append(line);
        		response.append('\r');
        		responseString= response.toString();
        	}
        	br.close();
        	  
        	return response.toString();
		}
	} catch (Exception e) {
		e.printStackTrace();
		Log.e(TAG,"Catch :"+e.toString());
	}
	// Reached only on a non-200 status or after an exception, and in both cases the value is still
	// null.
	return responseString;
	}
    		 
    		@Override
    		protected void onPostExecute(String result) {
    			try {
    				XMLParser parser = new XMLParser();
    				responseString = result;
	    			// A null or unparsable reply, or one without ErrorCode or ErrorMessage, throws
	    			// and lands in the catch below.
	    			Document doc = parser.getDomElement(responseString);
	    			String code = doc.getElementsByTagName(KEY_ErrorCode).item(0).getFirstChild().getNodeValue();   
	    			String msg = doc.getElementsByTagName(KEY_ErrorMessage).item(0).getFirstChild().getNodeValue();
    			// "000" is the only code treated as success; any other value is shown to the user
    			// as an error.
    			if(code.equals("000")){
    				
    				if(isScheduled){
    				tvResponse.setText(Html.fromHtml("<font color=#07A35F>Successfully Scheduled !!</font>"));
    				Toast.makeText(getApplicationContext(), "Succesfully Done!!",Toast.LENGTH_LONG).show(); 
    				}
    				else{
    					tvResponse.setText(Html.fromHtml("<font color=#07A35F>Successfully Sent !!</font>"));
        				Toast.makeText(getApplicationContext(), "Succesfully Sent!!", Toast.LENGTH_LONG).show();	
    				}
    					// On success the task opens DashBoard and finishes this activity before
    					// dismissing the dialog.
    					Intent intent = new Intent(getApplicationContext(), DashBoard.class);
        				startActivity(intent);
        				finish();
    			 }
    			    			
    			else{
    				// The error shows in red as "#", the code, a space, then the server's message;
    				// the user stays on this screen and can press send again.
    				tvResponse.setText(Html.fromHtml("<font color=#CC0000>#"+code +" "+msg+"</font>"));
    				Log.d(TAG,responseString );
    			}
    			// Dismissed on both the success and the error path; the catch below also dismisses
    			// it, so the dialog never stays open after the reply is handled.
    			pDialog.dismiss();
    			} catch (Exception e) {
    				tvResponse.setText("Something happened Wrong.");
    				pDialog.dismiss();
				}
    		}	 
	  }
    
}
