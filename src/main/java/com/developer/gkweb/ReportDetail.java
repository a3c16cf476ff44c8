/*
 * Shows a list of sent-message reports for a date range that is fetched over HTTP as XML. onCreate
 * sets the default range from today to tomorrow in month/day/year form. It lets
 * "fromdate"/"todate" intent extras replace that range, then starts MessageReport with username,
 * password and both dates in that order. The task shows a blocking progress dialog and performs
 * the GET off the UI thread. Back on the UI thread, it parses each Report element into a
 * ReportListItem for a ReportList adapter, or shows "No Data Found" when none exist.
 */
package com.developer.gkweb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.developer.gkweb.utility.ReportListItem;
import com.developer.gkweb.utility.XMLParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReportDetail extends Activity {
	
	String responseString = "";
	private String username;
	private String password;
	private String fromDate;
	private String toDate;
	private static final String TAG = "ReportDetail.MessageReport";
	
	/**
	 * XML element names read from each Report node of the response.
	 */
	static final String KEY_REPORT = "Report"; 
	static final String KEY_NUMBER = "Number";
	static final String KEY_STATUS = "Status";
	static final String KEY_DATETIME = "DateTime";
	static final String KEY_MESSAGE="Message";
	
	static final String KEY_MESSAGEID="Messageid";
	/**
	 * Filled by MessageReport's onPostExecute and handed to the adapter as the same list object.
	 */
	ArrayList<ReportListItem> items = new ArrayList<ReportListItem>();
	ListView list = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_detail);
		setTitle("Detail Report");
		
		

		try 
		{ 
			Calendar now = Calendar.getInstance();
			int year = now.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, which is why one is added when the date strings are
			// built below.
			int month = now.get(Calendar.MONTH);
			int day = now.get(Calendar.DAY_OF_MONTH);

			// the report covers today up to the start of tomorrow
			Calendar next = (Calendar) now.clone();
			// Calendar handles the rollover, so on the last day of a month this gives day 1 of the
			// next month, with the year advanced when needed.
			next.add(Calendar.DAY_OF_MONTH, 1);
			
			 // Both strings end with a space, which doInBackground removes with trim before
			 // building the URL.
			 fromDate = ((month + 1) + "/" + day + "/" + year + " ");
			 toDate =((next.get(Calendar.MONTH) + 1) + "/" + next.get(Calendar.DAY_OF_MONTH) + "/" + next.get(Calendar.YEAR) + " ");
			Log.i(TAG, "FromDate Todate : " + fromDate + toDate);
		
		
			Intent i = getIntent();
			username = i.getStringExtra("username");
			password = i.getStringExtra("password");
			// Presence is checked on "fromdate" alone; when it is present, both extras replace the
			// defaults.
			if (i.hasExtra("fromdate")) {
				fromDate = i.getStringExtra("fromdate");
				toDate = i.getStringExtra("todate");
			}
			
			// The order here must match how doInBackground reads args[0] to args[3].
			new MessageReport().execute(username,password,fromDate,toDate);
		} 
		catch (Exception e) 
		{
			Log.i(TAG, "Login Response String : " + e.toString());
		}
		
	}
/**
 * Returns the text only when the element's first child is character data (text or CDATA). An empty
 * element, or one whose first child is another element, gives "". A null element throws
 * NullPointerException.
 */
public static String getCharacterDataFromElement(Element e) {
	   Node child = e.getFirstChild();
	   if (child instanceof CharacterData) {
	      CharacterData cd = 
	         (CharacterData) child;
	      return cd.getData();
	   }
	   return "";
	}
	
	@Override
	public void onBackPressed() 
	{
        super.onBackPressed();
        overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.report_detail, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Handle action bar item clicks here.
		int id = item.getItemId();		
		if (id == R.id.DashBoard) 
		{
			Intent intent = new Intent(getApplicationContext(), DashBoard.class);
		     // CLEAR_TOP brings an existing DashBoard forward and removes the activities above it;
		     // finish also closes this screen.
		     intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * Performs the report request in doInBackground and builds the list in onPostExecute. This
	 * responseString shadows the activity's field of the same name.
	 */
	class MessageReport extends AsyncTask<String, Void, String> {
		String responseString = null;
		private ProgressDialog pDialog;
		 
	    @Override
	    protected void onPreExecute() {
	        pDialog = new ProgressDialog(ReportDetail.this);
	        pDialog.setMessage("Processing.....");
	        pDialog.setIndeterminate(false);
	        // The user cannot dismiss the dialog; it is closed only at the end of onPostExecute.
	        pDialog.setCancelable(false);
	        pDialog.show();
	    }
		@Override
		public String doInBackground(String... args) {
			
			// User and password are URI-encoded, but the dates are only trimmed, so their slashes
			// go into the query as they are.
			String myURL = "https://login.sms-gateway.example/Rest/Messaging.svc/sentreport?user="+Uri.encode(args[0].trim())+"&password="+Uri.encode(args[1].trim())+"&fromdate="+args[2].trim()+"&todate="+args[3].trim();
			// the password is masked before the URL is logged
			String logURL = myURL.replace("&password="+Uri.encode(args[1].trim()), "&password=***");
			Log.i("URL", logURL );
			Log.i(TAG, "Parameters : " + args[2] + args[3]);
			 // Any failure here, including an error status that makes getInputStream throw, is
			 // logged and leaves responseString null.
			 try {
				  /* Open the HTTP connection */
				 
				  URL url = new URL(myURL);
			   
				  HttpURLConnection httpClient = (HttpURLConnection) url.openConnection(); 
				 
			  httpClient.setRequestMethod("GET");
			  
			  // Now executing http GET request and geting all respoce to InputStream object
			   int responseCode = httpClient.getResponseCode();
		    	    
			  	Log.d(TAG, "\nSending 'GET' request to URL : " + logURL);
			  	Log.d(TAG, "Response Code : " + responseCode);
			  	
			  
			    /*
			     * We have object of InputStream in response.  Now need to rread that.
			     * for reading response from inputSream object first we need to make object of BufferReader
			     * Bufferreader reads buffer from inputStream Object.  
			     */

			    BufferedReader bufferReader = new BufferedReader(new InputStreamReader(httpClient.getInputStream()));

			    String innerResponse = "";
			  	StringBuffer stringBuffer = new StringBuffer();
			    // readLine drops line terminators, so the lines of the body are joined with no
			    // separator.
			    while ((innerResponse = bufferReader.readLine()) != null) {
			        stringBuffer.append(innerResponse);
			    }
			    bufferReader.close();
			    responseString = stringBuffer.toString();
				
			    }catch (Exception e) {
			   // This block will executed when an exception occurs
				   
			    e.printStackTrace();
			    Log.e(TAG, "Catch :" + e.toString());
			  }
	
			
			// Null when the request failed; onPostExecute turns that into an empty string.
			return responseString;
			
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			TextView tvnoreport = (TextView) findViewById(R.id.tvNoreport);
			// Null becomes "" so the replacements below cannot throw.
			responseString = result != null ? result : "";
			// Escaped angle brackets are turned back into real ones so the parser sees elements
			// instead of text.
			responseString = responseString.replaceAll("&lt;", "<");
			responseString = responseString.replaceAll("&gt;", ">");
			Log.i(TAG, "Message Response String : " + responseString);
		       NodeList nl = null;
		     
			
			try
		{
			XMLParser parser = new XMLParser();
		       // Any parse or lookup failure from here on jumps to the catch below. Rows added
		       // before the failure stay in items, but no adapter is set.
		       Document doc = parser.getDomElement(responseString); // getting DOM element
		
	        nl = doc.getElementsByTagName(KEY_REPORT);
	         
	         // looping through all report nodes
	        if(nl.getLength()>0){
	         for (int i = 0; i < nl.getLength(); i++) {
	             Element e = (Element) nl.item(i);
	          
	           // item(0) is null when a report lacks this child, and reading it then throws into
	           // the catch.
	           Element number = (Element)e .getElementsByTagName(KEY_NUMBER).item(0);
	           String strnumber = getCharacterDataFromElement(number);
			 	Log.i(TAG, "Name : " + getCharacterDataFromElement(number));
			
	           Element status = (Element)e.getElementsByTagName(KEY_STATUS).item(0);
		       String strStatus = getCharacterDataFromElement(status);
		       Log.i(TAG, "Status : " + getCharacterDataFromElement(status));
			   
		       Element datetime = (Element)e.getElementsByTagName(KEY_DATETIME).item(0);
		       String strDatetime = getCharacterDataFromElement(datetime);
		       // Splits at the first 'T', so a value of the form dateTtime becomes date, a space,
		       // then time. Without a 'T', indexOf returns -1 and substring(0, -1) throws.
		       strDatetime = strDatetime.substring(0, strDatetime.indexOf('T'))+ " " +strDatetime.substring(strDatetime.indexOf('T')+1);
		       
			   Log.i(TAG, "Datetime : " + getCharacterDataFromElement(datetime));
			       
			    Element message = (Element)e.getElementsByTagName(KEY_MESSAGE).item(0);
			    String strmessage = getCharacterDataFromElement(message);
		   	    Log.i(TAG, "Message : " + getCharacterDataFromElement(message));
		   	    
		   	 ReportListItem rti = new ReportListItem(strDatetime,strnumber,strStatus,strmessage);
		   	 items.add(rti);
	         }
	             
		   	// Built once, after all reports have been added.
		   	ReportList adapter = new ReportList(ReportDetail.this, items);
	         list = (ListView)findViewById(R.id.listReport);
	        
	         list.setAdapter(adapter);
	        }
	        else
            {
           	 
           	  tvnoreport.setText("No Data Found");
                tvnoreport.setVisibility(View.VISIBLE);
            }
	            
	            // Hides the label whenever at least one row was parsed.
	            if (items.size() > 0) {
	            	tvnoreport.setVisibility(View.GONE);
	            } 
	        }
	            catch(Exception ex)
	           	{
	            	Log.d(TAG, ex.toString());
	            }    
	        // Placed after the try/catch so the dialog closes even when parsing fails.
	        pDialog.dismiss();
		}
	}
	
}
