/*
 * Lets the user write an SMS for phone groups chosen earlier and passes it on to GroupSummary.
 * onCreate reads the sender, credentials, group names and ids, contact total and IsReplace flag
 * from the intent and shows them. A watcher limits the text to MaxCount characters and shows how
 * many SMS parts it needs; a button appends a placeholder token, and Next forwards every value
 * unchanged with the message added.
 */
package com.developer.gkweb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class PhoneGroup extends Activity{

    private Button btnInsertTemplate,btnNext = null;
    private EditText edtMessage = null;
    private TextView tvTotalCount = null;
    private int TotalCount = 0;
    /**
     * Token appended to the message by the template button.
     */
    public static final String _PLACEHOLDER = "%name%";
    /**
     * Static, so Count is shared across instances; it is recomputed on every text change.
     */
    static int Count = 0,MaxCount = 459;
    private TextView tvFrom,tvTo,tvRemaining;
    private ArrayList<Integer> GrpIdsList;
    private ArrayList<String> GrpNameList;
    private String SenderId;
    public static String username,password;
    private boolean isReplace;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_group);

        Intent i = getIntent();
        username = i.getStringExtra("username");
        password = i.getStringExtra("password");

        // GrpNameList must not be null, because TextUtils.join below goes through it.
        GrpNameList = i.getStringArrayListExtra("GroupsName");
        GrpIdsList = i.getIntegerArrayListExtra("GroupIds");
        SenderId = i.getStringExtra("SenderId");
        isReplace = i.getBooleanExtra("IsReplace",false);
        TotalCount = i.getIntExtra("ContactCount",0);

        Log.d("IsReplace",String.valueOf(isReplace));


        btnInsertTemplate = (Button)  findViewById(R.id.buttonInsertTemplate);
        edtMessage = (EditText) findViewById(R.id.edtMessageText);
        tvFrom = (TextView) findViewById(R.id.txtFrom);
        tvTo = (TextView) findViewById(R.id.txtTo);
        tvTotalCount = (TextView) findViewById(R.id.texttotalCount);
        tvRemaining = (TextView) findViewById(R.id.textRemainingChar);

        btnNext = (Button) findViewById(R.id.buttonNext);

       tvFrom.setText(SenderId);
       tvTo.setText(TextUtils.join(", ", GrpNameList));
       tvTotalCount.setText("Total: "+ TotalCount);

        btnInsertTemplate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appends a space and the token at the end, so "Hi" becomes "Hi %name%"; setText
                // also runs the counter again.
                String value = edtMessage.getText().toString();
                edtMessage.setText(value + " "+_PLACEHOLDER);
            }
        });

        edtMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the opt-in screen: 200 chars gives 2 SMS and 259 remaining, and 459
                // gives 3 and 0.
                Count = edtMessage.getText().length();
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
                    // Cuts the text to the cap and moves the cursor to its end, because setText
                    // would otherwise leave it at the start.
                    edtMessage.setText(edtMessage.getText().toString().substring(0, MaxCount));
                    Count = MaxCount;
                    edtMessage.setSelection(Count);
                    // adjusting edit text while count is 459
                    return; // the call for the cut text has shown the count
                }


                tvRemaining.setText("Remaining :" + Count +" [" + smsCount +" SMS]");

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only empty text is refused; the text is not trimmed, so a message of only spaces
                // is accepted.
                if (edtMessage.getText().toString().length() > 0){
                    // Passes every value from this screen's intent on unchanged, adding the typed
                    // message.
                    Intent i = new Intent(getApplicationContext(),GroupSummary.class);
                    i.putExtra("username",username);
                    i.putExtra("password",password);
                    i.putExtra("SenderId",SenderId);
                    i.putExtra("Message",edtMessage.getText().toString());
                    i.putStringArrayListExtra("GroupsName",GrpNameList);
                    i.putIntegerArrayListExtra("GroupIds",GrpIdsList);
                    i.putExtra("ContactCount",TotalCount);
                    i.putExtra("IsReplace",isReplace);
                    startActivity(i);
                    overridePendingTransition(R.anim.move_right_in_activity,R.anim.move_left_out_activity);

                }else {
                    Toast.makeText(getApplicationContext(),"Message can't be blank",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-back animation in place of the default one.
        overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
    }
}
