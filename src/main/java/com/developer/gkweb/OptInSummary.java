/*
 * Shows a final summary of an opt-in group SMS (sender, text, group, balance, recipient count)
 * built from the intent that OptinMessage sends, and posts it to the messaging portal when Send is
 * pressed. The click packs the values into a list that SendMessage reads by position, builds an
 * XML body on a background thread and returns the raw reply text. On the UI thread the reply is
 * parsed as XML, and its ErrorCode decides whether to show the error in red or to open DashBoard
 * and close this screen.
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
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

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

public class OptInSummary extends Activity {

    private TextView tvSenderid,tvMessage,tvGroup,tvBalance,tvTotalCount,tvResponse;
    /**
     * Every value here is read once from the launching intent in onCreate and then only read;
     * selectedGroupId is a group or subgroup id carried as a decimal string.
     */
    private String username,password,SenderId,message,trasBalance,selectedGroup,totalCount,selectedGroupId;
    private Button btnSend;

    /**
     * Argument list handed to SendMessage; its order is the contract with doInBackground, which
     * reads it by index.
     */
    ArrayList<String> passing = new ArrayList<String>();
    static final String KEY_Response = "Response";
    /**
     * Tag names looked up in the portal's XML reply in onPostExecute.
     */
    static final String KEY_ErrorCode = "ErrorCode";
    static final String KEY_ErrorMessage = "ErrorMessage";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opt_in_summary);


        // The extra keys must match exactly what OptinMessage puts, including the spelling
        // "SelectredGroup"; a key that differs yields null here.
        Intent i = getIntent();
        username=i.getStringExtra("username");
        password =i.getStringExtra("password");
        SenderId =i.getStringExtra("SenderId");
        message = i.getStringExtra("Message");
        trasBalance = i.getStringExtra("TransactionalBalance");
        selectedGroup = i.getStringExtra("SelectredGroup");
        selectedGroupId = i.getStringExtra("SelectedId");
        totalCount = i.getStringExtra("TotalCount");

        tvSenderid = (TextView) findViewById(R.id.tvSenderId);
        tvMessage = (TextView) findViewById(R.id.tvMessageBody);
        tvGroup = (TextView) findViewById(R.id.tvSelectedGroup);
        tvBalance = (TextView) findViewById(R.id.tvbalance);
        tvTotalCount = (TextView) findViewById(R.id.TotalMessage);
        tvResponse = (TextView) findViewById(R.id.tvOptResponseMessage);
        btnSend = (Button)findViewById(R.id.btnsendButton);

        tvSenderid.setText(SenderId);
        tvMessage.setText(message);
        tvGroup.setText(selectedGroup);
        tvBalance.setText(trasBalance);
        tvTotalCount.setText(totalCount);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Order matters: doInBackground reads index 0 as user, 1 as password, 2 as sender,
                // 3 as group id and 4 as message text.
                passing.add(username);
                passing.add(password);
                passing.add(SenderId);
                passing.add(selectedGroupId);
                passing.add(message);
                passing.add(selectedGroup);

                // The network call runs off the UI thread, and its result string arrives in
                // onPostExecute.
                new SendMessage().execute(passing);
            }
        });
    }
    /**
     * Posts one message to the portal and turns the XML reply into on-screen feedback; the
     * progress dialog opened before the request is dismissed on every path through onPostExecute.
     */
    class SendMessage extends AsyncTask<ArrayList<String>,Void,String>{
        /**
         * Holds the reply text; it stays null unless a 200 reply with at least one line is read.
         */
        String responseString = null;
        private ProgressDialog pDialog;//progress dialog shown while the message is being sent.

        @Override
        protected void onPreExecute() {
            //display progress dialog.
            pDialog = new ProgressDialog(OptInSummary.this);
            pDialog.setMessage("Sending.....");
            pDialog.setIndeterminate(false);
            // Not cancelable, so the user cannot dismiss the dialog while the request is still
            // running.
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(ArrayList<String>... arrayLists) {

            HttpURLConnection connection = null;
            String sendMessage = "https://203.0.113.10/Rest/Messaging.svc/mtsms";

            try{
                ArrayList<String> getList = arrayLists[0];

                // User, password and sender are XML-escaped with htmlEncode (for example "a&b"
                // becomes "a&amp;b"), the group id goes in as-is because it is a number string,
                // and the text is URL-encoded so "Hi there" is sent as "Hi+there".
                String queryString = "<SmsQueue>" +
                        "<Account>" +
                        "<User>"+TextUtils.htmlEncode(getList.get(0))+"</User>" +
                        "<Password>"+TextUtils.htmlEncode(getList.get(1))+"</Password>" +
                        "</Account>" +
                        "<MessageData>" +
                        "<SenderId>"+TextUtils.htmlEncode(getList.get(2))+"</SenderId>" +
                        "<Gwid>3</Gwid>" +
                        "<GroupId>"+getList.get(3)+"</GroupId>" +
                        "<DataCoding>0</DataCoding>" +
                        "</MessageData>" +
                        "<Messages>" +
                        "<Message>" +
                        "<Number></Number>" +
                        "<Text>"+ URLEncoder.encode(getList.get(4))+"</Text>" +
                        "</Message>" +
                        "</Messages>" +
                        "</SmsQueue>";



                Log.d("URL:", sendMessage);
                URL url = new URL(sendMessage);
                connection = (HttpURLConnection)url.openConnection();
                connection.setRequestMethod("POST");

                connection.setRequestProperty("Content-Type", "text/xml");

                // The length is the body's byte count in the platform default charset.
                connection.setRequestProperty("Content-Length",
                        Integer.toString(queryString.getBytes().length));
                connection.setRequestProperty("Content-Language", "en-US");

                connection.setUseCaches (false);
                connection.setDoInput(true);
                connection.setDoOutput(true);



                //Send request
                DataOutputStream dos = new DataOutputStream (
                        connection.getOutputStream());
                // writeBytes writes one byte per char, keeping only the low eight bits of each.
                dos.writeBytes(queryString);
                dos.flush ();
                dos.close ();


                // Only a 200 status is read; any other status falls through to the final return
                // with responseString still null.
                if(connection.getResponseCode() == 200){
                    InputStream _is = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(_is));
                    String line = null;
                    StringBuffer response = new StringBuffer();

                    // A '\r' follows each line and the string is refreshed on every pass, so lines
                    // "a" and "b" give "a\rb\r".
                    while ((line = reader.readLine()) != null){
                        response.append(line);
                        response.append('\r');
                        responseString = response.toString();
                    }

                    reader.close();
                    return responseString;
                }

            }catch (Exception e){
                e.printStackTrace();
                Log.e("OPTIN", "Catch :" + e.toString());

            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String s) {

            // getDomElement gives null when there is no reply or the text cannot be parsed, which
            // the branch below handles.
            XMLParser parser = new XMLParser();
            responseString = s;
            Document doc = parser.getDomElement(responseString);
            if (doc == null) {
                // no answer from the portal, or not XML
                tvResponse.setText("Something happened Wrong.");
                pDialog.dismiss();
                return;
            }

            // Takes the text of the first ErrorCode and ErrorMessage elements; the reply must
            // contain both, each with a text child.
            String ErrorCode = doc.getElementsByTagName(KEY_ErrorCode).item(0).getFirstChild().getNodeValue();
            String ErrorMessage = doc.getElementsByTagName(KEY_ErrorMessage).item(0).getFirstChild().getNodeValue();

            // "000" means success: DashBoard is opened and finish() removes this screen so Back
            // does not return to it. Any other code shows as, for example, "#101 Invalid sender"
            // in red.
            if (ErrorCode.equals("000")) {
                tvResponse.setText(Html.fromHtml("<font color=#07A35F>Successfully Sent !!</font>"));
                Toast.makeText(getApplicationContext(),"Succesfully Sent!!",Toast.LENGTH_LONG).show();

                Intent i = new Intent(getApplicationContext(),DashBoard.class);
                startActivity(i);
                finish();

            } else {
                tvResponse.setText(Html.fromHtml("<font color=#CC0000>#" + ErrorCode + " " + ErrorMessage + "</font>"));
                Log.d("OPTIN",responseString);
            }

            pDialog.dismiss();

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-back animation in place of the default one.
        overridePendingTransition(R.anim.move_left_in_activity,R.anim.move_right_out_activity);
    }
}
