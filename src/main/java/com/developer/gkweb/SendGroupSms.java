/*
 * Lets the user choose a sender id and tick contact groups, then passes the selection to
 * ComposeGroupMessge. onCreate reads credentials, balances and a comma-separated sender list from
 * the intent. initializeGroup waits for an XMLParser task to return the groups XML and adds one
 * checkbox per Group element. Each checkbox listener keeps count, grpIDlist and grpNameList in
 * step and refreshes three summary TextViews. The Next button forwards these values when at least
 * one group is ticked and a connection exists.
 */
package com.developer.gkweb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.developer.gkweb.utility.AlertDialogManager;
import com.developer.gkweb.utility.ConnectionDetector;
import com.developer.gkweb.utility.XMLParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SendGroupSms extends Activity 
{
    AlertDialogManager alert = new AlertDialogManager();
	ConnectionDetector conn;
	static final String KEY_GROUP = "Group";
	static final String KEY_GROUPID = "GroupId";
	static final String KEY_GROUPNAME = "GroupName";
	static final String KEY_CONTACTS = "ContactsCount";
	Spinner fromSpinner;
	Button btnSendGroupMessage;
	/**
	 * These public static fields are shared by every instance and hold whatever the most recent
	 * onCreate or spinner selection wrote.
	 */
	public static String username;
	public static String password;
	public static String SenderId;
	public static String SelectedSenderID;
	public static String transBalance;
	public static String promoBalance;
	boolean isTransactional;
	String xml=null;
	CheckBox chkBox;
	/**
	 * Total contacts across ticked groups; static, so onCreate resets it to zero for each new
	 * screen.
	 */
	public static int count;
	/**
	 * Kept parallel with grpNameList: each tick adds a group's id and name, and each untick
	 * removes them.
	 */
	ArrayList<Integer> grpIDlist;
	ArrayList<String> grpNameList;
	private static final String TAG = "CHECK";
	/**
	 * Holds every parsed group, so a checkbox listener can find the contact count for its id.
	 */
	List<GroupDetail> grpDetailList ;
	List<String> items;
	ArrayList<String> groupName, groupContacts, groupId; 
	TextView txtTotalCount,txtSelectedGroup,selctedgrpMessage;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setTitle("Group Message");
		setContentView(R.layout.activity_send_group_sms);

		count = 0; 
		
		Intent intent = getIntent();
		isTransactional = intent.getBooleanExtra("IsTransactional", false);
		SenderId = intent.getStringExtra("SenderId");
		username = intent.getStringExtra("username");
		password = intent.getStringExtra("password");
		transBalance =intent.getStringExtra("TransactionalBalance");
		promoBalance = intent.getStringExtra("PromotionalBalance");
		initializeGroup();

		// The regex also trims spaces around each comma, so "A , B" yields "A" and "B".
		// Arrays.asList returns a fixed-size list.
		items = Arrays.asList(SenderId.split("\\s*,\\s*"));
		fromSpinner = (Spinner) findViewById(R.id.fromSpinner);
		btnSendGroupMessage = (Button) findViewById(R.id.buttonNext);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, items);
		fromSpinner.setAdapter(spinnerArrayAdapter);
		
		fromSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) 
			{
				SelectedSenderID = parent.getItemAtPosition(pos).toString();
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) 
			{
			}
		});
		
		btnSendGroupMessage.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View view) 
			{
				conn = new ConnectionDetector(getApplicationContext());
				// A non-empty name list means at least one group is currently ticked.
				if(grpNameList.size()>0)
				{
					 if (conn.isConnectedToInternet()) 
					  {
			            
			            Intent in = new Intent(getApplicationContext(), ComposeGroupMessge.class);
			            Log.d(TAG, grpNameList.toString());
			            in.putExtra("username",username);
			            in.putExtra("password",password);
			            in.putExtra("SenderId",SelectedSenderID);
			            in.putStringArrayListExtra("GroupsName", grpNameList);
			            in.putIntegerArrayListExtra("GroupIds", grpIDlist);
			            in.putExtra("TransactionalBalance",transBalance);
			            in.putExtra("PromotionalBalance",promoBalance);
			            in.putExtra("IsTransactional",isTransactional);
			            // The contact total is sent as a string extra.
			            in.putExtra("ContactCount",Integer.toString(count));
			            startActivity(in);
			          
			          overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
			          } 
					  else 
					  {
			            alert.showAlertDialog(SendGroupSms.this,
			                      "Connection not available!", "Connect to Internet...", false);
			          }
				}
				else
				{
					Toast.makeText(getApplicationContext(),"No group found", Toast.LENGTH_SHORT).show();
				}
				
			}
		
		});
	
	}
	@Override
    public void onBackPressed(){
        super.onBackPressed();
        overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
    }
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.send_group_sms, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Handle action bar item clicks here.
		int id = item.getItemId();		
		if (id == R.id.action_settings) 
		{
			Intent intent = new Intent(getApplicationContext(), DashBoard.class);
		     intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void initializeGroup() 
	{
		 groupName = new ArrayList<String>();
		 groupContacts = new ArrayList<String>();
		 groupId = new ArrayList<String>(); 
		 XMLParser task = new XMLParser();
         // The task receives username and password in that order; get below waits for its result.
         task.execute(username,password);
		 try 
		 {   grpDetailList = new ArrayList<GroupDetail>();
			 grpNameList = new ArrayList<String>();
	    	 grpIDlist = new ArrayList<Integer>();
			 xml = task.get();
             Log.d("GroupXML:", xml);
	            
             Document doc = task.getDomElement(xml); // getting DOM element
	            // looping through all group nodes
	            NodeList nl = doc.getElementsByTagName(KEY_GROUP);
	         
	            for (int i = 0; i < nl.getLength(); i++) 
	            {
	                 Element e = (Element) nl.item(i);      
	                 // A GroupId that is not numeric makes parseInt throw NumberFormatException,
	                 // which the catches below do not handle.
	                 GroupDetail grpDetail = new GroupDetail(
	                		 Integer.parseInt(task.getValue(e, KEY_GROUPID)),
	                		 task.getValue(e, KEY_GROUPNAME),
	                		 task.getValue(e, KEY_CONTACTS)
	                		 );
	                 
	                 grpDetailList.add(grpDetail);
	           
	                 LinearLayout ll = (LinearLayout) findViewById(R.id.linearLayout3);

	      		   chkBox = new CheckBox(this);
	      		   chkBox.setText(task.getValue(e, KEY_GROUPNAME) +"["+task.getValue(e, KEY_CONTACTS)+"]");
	      		   // The checkbox id is set to the group id; the listener relies on this to find
	      		   // the matching GroupDetail.
	      		   chkBox.setId(Integer.parseInt(task.getValue(e, KEY_GROUPID)));
	      		   chkBox.setGravity(Gravity.RIGHT);	 
	      			
	      			// set the layout parameters on the group layout
	      		   ll.setLayoutParams(new LinearLayout.LayoutParams(
	      			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	      			
	      			// set the OnCheckedChangeListener for CheckBox
	      		 chkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
	      		   		 {
	      	      	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	      	      	        {
	      	      	        	
	      	      	        	int id = buttonView.getId();
	      	      	        	txtTotalCount = (TextView) findViewById(R.id.totalCount);
	      	      	        	txtSelectedGroup =(TextView) findViewById(R.id.selectedGroup);
	      	      	        	selctedgrpMessage =(TextView) findViewById(R.id.selectedgrpmessage);
	      	      	          	 for (GroupDetail detail: grpDetailList) 
	      	      	          	 {
	      	      	          		// Every entry in grpDetailList is compared, so duplicate group
	      	      	          		// ids would update the count once per matching entry.
	      	      	          		if(detail.GroupId == id)
	      	      	          		{
	      	      	          			if (buttonView.isChecked() )
	      	      	          			{
	      	      	          				
	      	      	          				// Example: ticking groups with 5 and 12 contacts gives
	      	      	          				// 17; unticking the 5 leaves 12.
	      	      	          				count += Integer.parseInt(detail.ContactCount);
	      	      	          				grpIDlist.add(detail.GroupId);
	      	      	          				grpNameList.add(detail.GroupName);
	      	      	          			}
	      	      	          			else
	      	      	          			{
	      	      	          				Log.d(TAG,grpIDlist.toString()+" "+grpNameList.toString());
	      	      	          				count -= Integer.parseInt(detail.ContactCount);
	      	      	          				// The cast selects remove(Object), so the id value is
	      	      	          				// removed rather than the element at that index.
	      	      	          				grpIDlist.remove((Integer)detail.GroupId);
	      	      	          				// Removes only the first entry equal to this name.
	      	      	          				grpNameList.remove(detail.GroupName);
	      	      	          			}
	      	      	          			Toast.makeText(getApplicationContext(), buttonView.getText()+"Total :"+count , Toast.LENGTH_SHORT).show();
	      	      	          			txtTotalCount.setText("Total Count:"+count);
	      	      	          			// With nothing ticked, the summary text switches back to
	      	      	          			// "No Group Selected".
	      	      	          			if(grpNameList.size()>0)
	      	      	          			{
	      	      	          			txtSelectedGroup.setText(TextUtils.join(", ", grpNameList));
	      	      	          			selctedgrpMessage.setText("you have selected "+ grpNameList.size() + " Group(s).");
	      	      	          			}
	      	      	          			else
	      	      	          			{
	      	      	          				txtSelectedGroup.setText("No Group Selected");
	      	      	          				selctedgrpMessage.setText(" ");
	      	      	          			}
	      	      	          		}
	      	      	          	 }
	      	      	        } 
	      	         });
	      		ll.addView(chkBox);
	      		 }
		 		}
	            catch (InterruptedException e1) 
	            {
					e1.printStackTrace();
				} 
	            catch (ExecutionException e1) 
				{
					e1.printStackTrace();
				}
	
	       
	}
	
	
}
