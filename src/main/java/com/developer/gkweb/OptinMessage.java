/*
 * Lets the user compose an SMS for an opt-in group or subgroup and then opens OptInSummary with
 * everything needed to send it. onCreate fills the sender spinner from a comma-separated list,
 * then blocks on GetGroupsWithSubGroup to fetch the groups as JSON, which Gson maps into Group
 * objects for the group spinner. Choosing a group rebuilds the subgroup spinner, and the checkbox
 * shows or hides that spinner and decides whether Next sends the group or the chosen subgroup. A
 * live counter limits the text to MaxCount characters and shows how many SMS parts it needs.
 */
package com.developer.gkweb;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.developer.gkweb.utility.AllOptInGroups;
import com.developer.gkweb.utility.OptinGroup;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The activity itself listens to the group spinner and the subgroup checkbox.
 */
public class OptinMessage extends Activity implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {

    //components
    private TextView txtgrpCharCount;

    private EditText edtMessage;
    private CheckBox chkIsOptIn;
    private Button btnOptIn;
    /**
     * Hard cap on message length; longer text is cut back to this many characters.
     */
    public static int MaxCount = 459;
    public static int ContactCount = 0;
    /**
     * Static, so these are shared across instances and overwritten by each onCreate.
     */
    public static String SenderId,username,password,transactionalBalance;


    //Optin Group with SubGroups
    Spinner spinnerGroup,spinnerSenderId,spinnerSubGroup = null;
    String response = "";
    String jsonResponse = "";
    /**
     * listGroup backs the group spinner, one entry per portal group, while adapterSub is reused to
     * back the subgroup spinner and is refilled on each group selection.
     */
    List<SubGroup> listSubGroup = new ArrayList<SubGroup>();
    List<Group> listGroup = new ArrayList<Group>();
    List<OptinGroup> listgrp = new ArrayList<OptinGroup>();
    List<OptinGroup> listSubGrp = new ArrayList<OptinGroup>();
    List<SubGroup> adapterSub = new ArrayList<SubGroup>();

    private LinearLayout subLayOut;
    List<String> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_optin_message);

        //getting parameters from intent
        Intent i = getIntent();

        SenderId =  i.getStringExtra("SenderId");
        username = i.getStringExtra("username");
        password = i.getStringExtra("password");
        transactionalBalance = i.getStringExtra("TransactionalBalance");

        //components
        spinnerSenderId = (Spinner) findViewById(R.id.spinnerSenderId);
        spinnerGroup = (Spinner) findViewById(R.id.spinnerGroup);
        spinnerSubGroup = (Spinner) findViewById(R.id.spinnerSubGroup);
        edtMessage = (EditText) findViewById(R.id.edtgrpMessageText);
        chkIsOptIn = (CheckBox) findViewById(R.id.checkBoxIsSub);
        txtgrpCharCount = (TextView) findViewById(R.id.txtgrpCharCount);
        btnOptIn = (Button) findViewById(R.id.buttonOptInNext);

        subLayOut = (LinearLayout) findViewById(R.id.laySubGroup);

        //obtaining senderids
        items = Arrays.asList(SenderId.split("\\s*,\\s*"));
        ArrayAdapter<String> adapterSender = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        spinnerSenderId.setAdapter(adapterSender);

        // Every listener below is set inside this try, so if loading the groups fails the screen
        // keeps only the sender spinner and gets no handlers.
        try {
            GetGroupsWithSubGroup grpSubGrp = new GetGroupsWithSubGroup();
            grpSubGrp.execute(username,password);

            // get() makes onCreate wait until the background request finishes; a failed request
            // gives null here.
            jsonResponse = grpSubGrp.get();

            //Log and call GSON
            Log.d("Templates",jsonResponse);
            Gson objGson = new GsonBuilder().create();

            //Fetch the json response from server and assign to object
            AllOptInGroups objGroup = objGson.fromJson(jsonResponse, AllOptInGroups.class);
            listgrp = objGroup.getOptinGroups();

            //Loop through to add group with sub group
            for (OptinGroup group: listgrp){
                final int grpId = group.getGroupId();
                final String grpName = group.getGroupName();
                final int grpCount = group.getContactsCount();

                listSubGrp = group.getOptinSubGroups();

                listGroup.add(new Group(grpId,grpName,grpCount,listSubGrp));

            }//Main LOOP End

            //binding groups to spinner
            ArrayAdapter<Group> adapterGroup = new ArrayAdapter<Group>(this,android.R.layout.simple_spinner_item,listGroup);
            spinnerGroup.setAdapter(adapterGroup);


            // A Spinner also reports its first selection after layout, so the subgroup spinner
            // gets filled without any user action.
            spinnerGroup.setOnItemSelectedListener(this);


            chkIsOptIn.setOnCheckedChangeListener(this);

            spinnerSubGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            edtMessage.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                    // Counts the whole current text: 120 chars gives 1 SMS and 339 remaining, 200
                    // gives 2 and 259, and 459 gives 3 and 0.
                    int Count = edtMessage.getText().length();
                    int smsCount = 0;

                    if(Count <= 160){
                        smsCount = 1;
                        Count = MaxCount - Count;

                    }else if(Count > 160 && Count <= 306){
                        smsCount = 2;
                        Count = MaxCount - Count;

                    }else if(Count > 306 && Count <= MaxCount){
                        smsCount = 3;
                        Count = MaxCount - Count;

                    }else {
                        // Text over the cap is cut to MaxCount characters; setText runs this
                        // listener again on the shorter text, which then shows the count.
                        edtMessage.setText(edtMessage.getText().toString().substring(0, MaxCount));
                        Count = MaxCount;
                        // adjusting edit text while count is 459
                        return; // the call for the cut text has shown the count
                    }
                    txtgrpCharCount.setText(" Remaining :" + Count + " [" + smsCount +" SMS]");
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // not used
                }
                @Override
                public void afterTextChanged(Editable editable) { }// not used

            });


            btnOptIn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    String message = edtMessage.getText().toString().trim();
                    Spinner spinnerSenderId = (Spinner)findViewById(R.id.spinnerSenderId);
                    String senderid = (String)spinnerSenderId.getSelectedItem();

                    // A sender must be selected before either path goes on.
                    if(!(senderid == null || senderid.isEmpty())){


                        // Unchecked means the whole parent group is the target; checked means the
                        // chosen subgroup is.
                        if(!chkIsOptIn.isChecked()){

                            Spinner spinner = (Spinner)findViewById(R.id.spinnerGroup);
                            Group grp = (Group)spinner.getSelectedItem();

                            if(grp != null){

                                String Text = grp.toString();

                              // Parses the number between the first "[" and "]" of the item's
                              // label as the contact count, so a label ending "[25]" gives 25.
                              final  String Selected = Text.substring(Text.indexOf("[")+1,Text.indexOf("]"));

                                // Groups with no contacts are refused here, and the summary screen
                                // is not opened.
                                if(Integer.parseInt(Selected) > 0){
                                    Intent i = new Intent(getApplicationContext(),OptInSummary.class);
                                    i.putExtra("username",username);
                                    i.putExtra("password",password);
                                    i.putExtra("SenderId",senderid);
                                    i.putExtra("TotalCount",Selected);
                                    i.putExtra("TransactionalBalance",transactionalBalance);
                                    // These keys are the ones OptInSummary reads, so both sides
                                    // must change together.
                                    i.putExtra("SelectredGroup",grp.GroupName);
                                    i.putExtra("SelectedId",String.valueOf(grp.GroupId));
                                    i.putExtra("Message",message);

                                    startActivity(i);

                                }else {
                                    Toast.makeText(getApplicationContext(),"Empty group found",Toast.LENGTH_SHORT).show();
                                }

                            }else {
                                Toast.makeText(getApplicationContext(),"Group not found",Toast.LENGTH_SHORT).show();
                            }




                        }else {
                            // Same checks as above, but on the subgroup spinner, whose items come
                            // from the selected group.
                            Spinner spinner = (Spinner)findViewById(R.id.spinnerSubGroup);
                            SubGroup grp = (SubGroup)spinner.getSelectedItem();

                            if(grp != null){

                                String Text = grp.toString();
                                final  String Selected = Text.substring(Text.indexOf("[")+1,Text.indexOf("]"));

                                if(Integer.parseInt(Selected) > 0){

                                    // Shows the chosen subgroup id before the summary opens.
                                    Toast.makeText(getApplicationContext(),String.valueOf(grp.SubGroupId),Toast.LENGTH_SHORT).show();
                                    Intent i = new Intent(getApplicationContext(),OptInSummary.class);
                                    i.putExtra("username",username);
                                    i.putExtra("password",password);
                                    i.putExtra("SenderId",senderid);
                                    i.putExtra("TotalCount",Selected);
                                    i.putExtra("TransactionalBalance",transactionalBalance);
                                    i.putExtra("SelectredGroup",grp.SubGroupName);
                                    i.putExtra("SelectedId",String.valueOf(grp.SubGroupId));
                                    i.putExtra("Message",message);

                                    startActivity(i);

                                }else {
                                    Toast.makeText(getApplicationContext(),"Empty group found",Toast.LENGTH_SHORT).show();
                                }

                            }else {

                                Toast.makeText(getApplicationContext(),"Subgroup not available!",Toast.LENGTH_SHORT).show();
                            }



                        }
                    }else {
                        Toast.makeText(getApplicationContext(),"Senderid must be required.",Toast.LENGTH_SHORT).show();
                    }



                }
            });
        }catch (Exception e) {
            // Reached when the groups fail to load or map; the user sees a toast and the list
            // handlers are not set.
            Log.d("Exception",e.toString());
            Toast.makeText(getApplicationContext(),"Opt-in groups not available!",Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Rebuilds the subgroup spinner from the subgroups of the group now selected in spinnerGroup.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
        //Get group selected item
        Group objGroup = (Group)spinnerGroup.getSelectedItem();

        // Cleared first so subgroups from the previously selected group do not carry over.
        adapterSub.clear();

        for (OptinGroup grp: objGroup.objSubGroup){
            // Each SubGroup gets its own id, name and count, plus the parent's whole subgroup
            // list.
            adapterSub.add(new SubGroup(grp.getGroupId(), grp.getGroupName(),grp.getContactsCount(), objGroup.objSubGroup));
        }

        ArrayAdapter<SubGroup> adapter = new ArrayAdapter<SubGroup>(this,android.R.layout.simple_spinner_item,adapterSub);
        spinnerSubGroup.setAdapter(adapter);

        // Keeps the subgroup area's visibility in line with the checkbox after each group change.
        if (chkIsOptIn.isChecked()){
            subLayOut.setVisibility(View.VISIBLE);
        }else {
            subLayOut.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) { }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

        if (b){
            subLayOut.setVisibility(View.VISIBLE);
        }else {
            subLayOut.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the opt-in groups as JSON and returns the body as one string, or null on any
     * failure.
     */
    class GetGroupsWithSubGroup extends AsyncTask<String,Void,String>{
        private static final String TAG = "OptIn";
        String responseString = null;

        @Override
        public String doInBackground(String... params) {


            // Uri.encode escapes reserved characters in both values, so "a&b" is sent as "a%26b".
            String optInSvc = "https://login.sms-portal.example/Rest/Messaging.svc/optingroups?user=" + Uri.encode(params[0]) + "&password=" + Uri.encode(params[1]);


            try{

                Log.d(TAG,"OptIn String : user " + params[0]);
                URL url = new URL(optInSvc);
                HttpURLConnection http = (HttpURLConnection)url.openConnection();
                http.setRequestMethod("GET");
                http.setRequestProperty("Accept", "application/json");


                // Reading the status sends the request; the code is only logged and not checked.
                int responseCode = http.getResponseCode();
                Log.d(TAG,"\nSending 'GET' request for opt-in groups");
                Log.d(TAG,"Response Code : " + responseCode);

                // For an error status getInputStream throws, so the catch leaves responseString
                // null.
                BufferedReader in = new BufferedReader(new InputStreamReader(http.getInputStream()));
                String inLine;
                StringBuffer response = new StringBuffer();

                while ((inLine = in.readLine()) != null){
                    // Lines are joined with no separator, which is fine for JSON.
                    response.append(inLine);
                }

                in.close();
                responseString = response.toString();

            }catch (Exception e){
                e.printStackTrace();
                Log.e(TAG, "Catch :" + e.toString());

            }

            //Return response in string
            System.out.println(responseString);
            return responseString;
        }
    }


}
