/*
 * Shows a summary of a group SMS from values passed in the launching intent. When Send is pressed,
 * it collects the phone numbers of every contact in the selected contact groups and posts them as
 * one XML batch to a REST messaging endpoint. The click handler fills listNumber through
 * setGroupContact for each group id. It then packs the replace flag, user, password and sender id
 * into the passing list in a fixed order, which SendMessage reads by index. SendMessage builds and
 * posts the XML off the main thread. Its onPostExecute reads ErrorCode and ErrorMessage from the
 * reply and either shows the error or opens DashBoard and finishes.
 */
package com.developer.gkweb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressLint("NewApi")
public class GroupSummary extends Activity  {
	private static final String TAG = "GroupSummary";
	String responseString="";
	private ArrayList<Integer> GrpIdsList;
	private ArrayList<String> GrpNameList;
	private String SenderId;
	private String message;
	/**
	 * When true, PhoneGroup._PLACEHOLDER in each recipient's text is replaced by that contact's
	 * display name. When false, every recipient gets the same text.
	 */
	private boolean isReplace;
	
	
	private TextView tvSenderid;
	private TextView tvSelectedGroups;
	private TextView tvmessagebody;
	private TextView tvTotalCouunt=null;
	private Button btnSend=null;
	ConnectionDetector conn;
	AlertDialogManager alert = new AlertDialogManager();
	private TextView tvResponse;
	private int TotalCount;
	/**
	 * Static, so each new launch overwrites them and every instance of this class sees the same
	 * values.
	 */
	public static String username;
	public static String password;
	/**
	 * Tag names that onPostExecute searches for in the XML reply.
	 */
	static final String KEY_Response = "Response";
	static final String KEY_ErrorCode = "ErrorCode";
	static final String KEY_ErrorMessage = "ErrorMessage";
	
	/**
	 * Recipients for the current send. setGroupContact appends to it on the main thread, and
	 * SendMessage reads it in the background.
	 */
	ArrayList<GroupContacts> listNumber=new ArrayList<GroupContacts>();
	String cName="";
	
	/**
	 * Positional arguments for SendMessage: index 0 is the replace flag as "true" or "false", 1 is
	 * the user, 2 the password and 3 the sender id.
	 */
	ArrayList<String> passing=new ArrayList<String>();
	/**
	 * Read only in onPostExecute, where it chooses the "Scheduled" success text over the "Sent"
	 * one.
	 */
	boolean isScheduled=false;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_group_summary);
		
		
		Intent intent = getIntent(); 
		username=intent.getStringExtra("username");
		password=intent.getStringExtra("password"); 
		// GroupsName and GroupIds must be present, because TextUtils.join and the click loop
		// iterate over them.
		GrpNameList= intent.getStringArrayListExtra("GroupsName");
		GrpIdsList=intent.getIntegerArrayListExtra("GroupIds");
		SenderId=intent.getStringExtra("SenderId");
		message=intent.getStringExtra("Message");
		isReplace=intent.getBooleanExtra("IsReplace", false);
		// Defaults to 0 when the extra is absent, and is only displayed.
		TotalCount=intent.getIntExtra("ContactCount", 0);
		
		Log.d("IsReplace", String.valueOf(isReplace));
		
		tvSenderid=(TextView) findViewById(R.id.tvSenderId);
		tvSelectedGroups=(TextView) findViewById(R.id.tvSelectedGroup);
		tvmessagebody=(TextView) findViewById(R.id.tvMessageBody);
		tvTotalCouunt=(TextView) findViewById(R.id.TotalMessage);
		btnSend=(Button) findViewById(R.id.btnsendButton);
		tvResponse=(TextView) findViewById(R.id.tvResponseMessage);
		
		tvSenderid.setText(SenderId);
		// Names are joined with a comma and a space, so the list [Family, Work] is shown as
		// "Family, Work".
		tvSelectedGroups.setText(TextUtils.join(", ", GrpNameList));
		tvmessagebody.setText(message);
		tvTotalCouunt.setText(String.valueOf(TotalCount));
		
		
		
		btnSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Emptied first because setGroupContact only appends, so pressing Send again would
				// otherwise duplicate recipients.
				listNumber.clear();
				
				for(int gid:GrpIdsList)
				{
					Log.d("GID:", String.valueOf(gid));
					
					getContactCount(gid);
					setGroupContact(gid);
				}
				
				
				
				// The order matters, because doInBackground reads these by index 0 to 3.
				passing.add(String.valueOf(isReplace));
				passing.add(username);
				passing.add(password);
				passing.add(SenderId);
				
				
				// A new task is created on each click, since an AsyncTask instance can be executed
				// only once.
				SendMessage Sm=new SendMessage();
				Sm.execute(passing);
				
				
				
			}
		});
		
		
		
		
		
	}

	@Override
	public void onBackPressed() {
	      super.onBackPressed();
	      overridePendingTransition(R.anim.move_left_in_activity,R.anim.move_right_out_activity);
	}
	
	
	/**
	 * Counts Data rows that are group memberships of the given group row id. The id is passed as a
	 * selection argument, while the MIME type is inlined as a constant string literal.
	 */
	public int getContactCount(int id) {
	    // Form an array specifying which columns to return. 
	    String[] projection = new String[] {
	        ContactsContract.Data.DISPLAY_NAME,
	        ContactsContract.Data.CONTACT_ID};
	    Cursor cursor = getContentResolver().query(
	        ContactsContract.Data.CONTENT_URI, 
	        projection, 
	        ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + "= ? AND " + 
	        ContactsContract.CommonDataKinds.Phone.MIMETYPE + "='" + 
	            ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "'", 
	        new String[]{String.valueOf(id)}, 
	        null);
	    int count = cursor.getCount();
	    cursor.close();
	    return count;
	}
	
	/**
	 * Runs the same membership query as getContactCount. For each member it then queries all of
	 * that contact's phone numbers and appends one GroupContacts per number, after normalizing it
	 * with GetManageNumber. A contact with three numbers therefore yields three entries.
	 */
	public void setGroupContact(int id) {
		
	    // Form an array specifying which columns to return.
	    
	    String[] projection = new String[] {
	        ContactsContract.Data.DISPLAY_NAME,
	        ContactsContract.Data.CONTACT_ID};
	    Cursor cursor = getContentResolver().query(
	        ContactsContract.Data.CONTENT_URI, 
	        projection, 
	        ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + "= ? AND " + 
	        ContactsContract.CommonDataKinds.Phone.MIMETYPE + "='" + 
	            ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "'", 
	        new String[]{String.valueOf(id)}, 
	        null);
	    
	    // A null cursor or a group with no members appends nothing.
	    if ((cursor != null) && (cursor.moveToFirst())) {
	    	
			do {
				String name = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
	
				long contactId = cursor.getLong(cursor
						.getColumnIndex(ContactsContract.Data.CONTACT_ID));
	
				// The contact id is a long read from the provider, so it is concatenated straight
				// into the selection.
				Cursor phones = getContentResolver().query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "="
								+ contactId, null, null);
	
				
				if (phones.moveToFirst()) {
					final int contactNumberColumnIndex = phones
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
					do {
						final String number = phones
								.getString(contactNumberColumnIndex);
	
						Log.d("your tag", "contact " + name + ":" + number);
						// Plus signs and all whitespace are stripped first, so "+91 98765 43210"
						// becomes "919876543210" before normalizing.
						String mNumber=GetManageNumber(number.replace("+", "").replaceAll("\\s+",""));
						
						Log.d("MNGNUMBER:", mNumber);
						
						listNumber.add(new GroupContacts(mNumber,name));
	
					} while (phones.moveToNext());
	
				}
				// Closed for each contact, so only one phone cursor is open at a time.
				phones.close();
	
			} while (cursor.moveToNext());
	
		}
		if (cursor != null)
			cursor.close();
	   
	}
	
	/**
	 * Normalizes a digits-only number to a 12-digit form beginning with 91. A 12-digit number that
	 * already starts with 91 is kept, and a 10-digit number gets 91 prepended. Anything else gives
	 * an empty string, including any input containing a non-digit. For example, "9876543210" gives
	 * "919876543210", while "0919876543210" (13 digits) or "441234567890" (12 digits without 91)
	 * gives "".
	 */
	public static String GetManageNumber(String n)
	{
		 String manageCode="";
		
		if(n.matches("\\d+"))
		{
			if(n.trim().length() == 10 || n.trim().length() == 12)
			{
				if(n.trim().length() == 12 && n.trim().startsWith("91"))
				{
					manageCode=manageCode + n.trim();
				}
				else if(n.trim().length() == 10)
				{					
					manageCode= manageCode + "91" + n.trim();
				}
				else
					manageCode="";
			}
			else
				manageCode="";
		}
		return manageCode;
	}
	
	
	/**
	 * Shows a non-cancelable progress dialog, posts the XML batch in doInBackground, and
	 * interprets the reply on the main thread in onPostExecute, which dismisses the dialog.
	 */
	class SendMessage extends AsyncTask<ArrayList<String>, Void, String>{

		 private ProgressDialog pDialog;
		 /**
		  * Stays null unless a 200 reply with at least one line is read, so onPostExecute receives
		  * null after a failure.
		  */
		 String responseString = null;
		
		
		@Override
		protected void onPreExecute() {
			
			 pDialog = new ProgressDialog(GroupSummary.this);
	            pDialog.setMessage("Sending.....");
	            pDialog.setIndeterminate(false);
	            pDialog.setCancelable(false);
	            pDialog.show();
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected String doInBackground(ArrayList<String>... passingParameters) {
			
             try {
            	
            	 
				ArrayList<String> parameters=passingParameters[0];
				String NumberList="";
				
				String xmlMessage="";
				
				
				// Index 0 holds String.valueOf of a boolean, so only the exact text "true" selects
				// per-contact personalisation.
				if(parameters.get(0).equals("true"))
				{
					for(GroupContacts p:listNumber)
					{
											
						Log.d("Name", p.name);
						
						// Every occurrence of the placeholder is replaced with this contact's
						// display name.
						String msg=message.replace(PhoneGroup._PLACEHOLDER, p.name);
						// The text is URL-encoded, so "Hi Ann" is sent as "Hi+Ann", while user,
						// password and sender id below are HTML-escaped. The number goes in as it
						// is.
						NumberList=NumberList + "<Message>" +	"<Number>"+ p.number + "</Number>" + "<Text>"+ URLEncoder.encode(msg) +"</Text>"+"</Message>";
						
					}
							
							
					// The envelope is the same in both branches; only the Messages content
					// differs. DataCoding is fixed at 0.
					xmlMessage="<SmsQueue>"+			
							
							"<Account>"+
							
							"<User>"+TextUtils.htmlEncode(parameters.get(1))+"</User>"+
							"<Password>"+TextUtils.htmlEncode(parameters.get(2))+"</Password>"+
							
							"</Account>"+
							
							"<MessageData>"+
							
							"<SenderId>"+TextUtils.htmlEncode(parameters.get(3))+"</SenderId>"+
							
							"<DataCoding>0</DataCoding>"+
							
							"</MessageData>"+
							
							"<Messages>"+ NumberList +		
							
							"</Messages>"+
							
							"</SmsQueue>";
				
				}
				else
				{


					for(GroupContacts p:listNumber)
					{
						
						// Every recipient gets the same unpersonalised message, encoded again for
						// each entry.
						NumberList= NumberList + "<Message>" +	"<Number>"+ p.number + "</Number>" + "<Text>"+ URLEncoder.encode(message) +"</Text>"+"</Message>";
						
					}
					
								xmlMessage="<SmsQueue>"+
										
										"<Account>"+
										
										"<User>"+TextUtils.htmlEncode(parameters.get(1))+"</User>"+
										"<Password>"+TextUtils.htmlEncode(parameters.get(2))+"</Password>"+
										
										"</Account>"+
										
										"<MessageData>"+
										
										"<SenderId>"+TextUtils.htmlEncode(parameters.get(3))+"</SenderId>"+
										
										"<DataCoding>0</DataCoding>"+
										
										"</MessageData>"+
										
										"<Messages>"+ NumberList +		
										
										"</Messages>"+
										
										"</SmsQueue>";
				}
							
				
				   String urlString="https://203.0.113.10/Rest/Messaging.svc/mtsms";
					
					URL url=null;
					
					
					HttpURLConnection conn = null;
					
					url = new URL(urlString);
					conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("POST");
					
					
					conn.setRequestProperty("Content-Type", "text/xml");
					
					// Content-Length is the byte length of the XML string.
					conn.setRequestProperty("Content-Length", Integer.toString(xmlMessage.getBytes().length));
					conn.setRequestProperty("Content-Language", "en-US");
					
				    conn.setUseCaches(false);          
				    conn.setDoInput(true);     
				    // Output must be enabled before getOutputStream is called, so that the XML can
				    // be written as the request body.
				    conn.setDoOutput(true);
				    
					
				    DataOutputStream printout = new DataOutputStream(conn.getOutputStream()); 
					printout.writeBytes(xmlMessage); 
					printout.flush(); 
					printout.close();
					
					
					// Only a 200 reply is read. Any other status skips the read and falls through
					// to return null.
					int HttpResult =conn.getResponseCode(); 
					if(HttpResult == HttpURLConnection.HTTP_OK){ 
					    InputStream inStream = conn.getInputStream();
					    
					    BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(inStream));
					    
					    StringBuffer stringBuffer = new StringBuffer();
					    
					    String inputLine=""; 
					    
					    while((inputLine = responseStreamReader.readLine()) != null) 
					    { 
					    	stringBuffer.append(inputLine);
					    	// Each line is followed by a carriage return. responseString is
					    	// refreshed after every line, so it holds the whole text when the loop
					    	// ends.
					    	stringBuffer.append('\r');
					    	responseString = stringBuffer.toString();
					    } 
					    responseStreamReader.close();
					    
					    return responseString;
					    
					}
							
		    } 
            catch (Exception e) {
			// Any network or I/O failure is only logged, and the method returns null.
			e.printStackTrace();
		    Log.e(TAG, "Catch :" + e.toString());
            }		   
			
			return responseString;
		}
				 
		
		 @Override
	        protected void onPostExecute(String result) {
			 XMLParser parser=new XMLParser();
			 responseString = result;
			 Document doc=parser.getDomElement(responseString); // getting DOM element
			 if(doc==null)
			 {
				 // no answer from the portal, or not XML
				 tvResponse.setText("Something happened Wrong.");
				 pDialog.dismiss();
				 return;
			 }
			 // Assumes the XML reply holds ErrorCode and ErrorMessage elements with text; the
			 // first of each is used.
			 NodeList nl_ErrorCode=doc.getElementsByTagName(KEY_ErrorCode);
			 Node e_ErrorCode=nl_ErrorCode.item(0);
			 String ErrorCode=e_ErrorCode.getFirstChild().getNodeValue();
			 
			 NodeList nl_ErrorMessage=doc.getElementsByTagName(KEY_ErrorMessage);
			 Node e_ErrorMessage=nl_ErrorMessage.item(0);
			 String ErrorMessage=e_ErrorMessage.getFirstChild().getNodeValue();
			 
			 // "000" is treated as success. Any other code is shown in red as "#code message", for
			 // example "#101 Invalid" for code 101 with message Invalid.
			 if(ErrorCode.equals("000"))
			 {
				 if(isScheduled)
				 {
					 tvResponse.setText(Html.fromHtml("<font color=#07A35F>Successfully Scheduled !!</font>"));
					 Toast.makeText(getApplicationContext(), "Succesfully Done!!",Toast.LENGTH_LONG).show();
				 }
				 else
				 {
					 tvResponse.setText(Html.fromHtml("<font color=#07A35F>Successfully Sent !!</font>"));
					 Toast.makeText(getApplicationContext(), "Succesfully Sent!!",Toast.LENGTH_LONG).show();
				 }
				 
				 // On success, DashBoard is opened and this summary is finished, so Back does not
				 // return to it.
				 Intent i=new Intent(getApplicationContext(),DashBoard.class);
				 startActivity(i);
				 finish();
				 
			 }
			 else
			 {
				tvResponse.setText(Html.fromHtml("<font color=#CC0000>#"+ ErrorCode +" " + ErrorMessage +"</font>"));
				 Log.d(TAG, responseString);
			 }
			 
			 pDialog.dismiss();
		 }
		
	}
	

}
