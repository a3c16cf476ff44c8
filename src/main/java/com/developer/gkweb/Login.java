/*
 * Shows a login form that checks a user name and password against a remote balance service and, on
 * success, stores them and opens DashBoard. On start it reads the "Login" preferences, and if a
 * remembered user and password are found it opens DashBoard at once without building the form.
 * Otherwise the button checks that both fields are filled and that a connection exists, then runs
 * VerifyUser. VerifyUser sends the request off the UI thread and parses the XML reply back on it.
 * Every successful login rewrites the "Credentials" preferences. "Login" is written only when
 * remember-me is checked and nothing is saved there yet.
 */
package com.developer.gkweb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.developer.gkweb.utility.AlertDialogManager;
import com.developer.gkweb.utility.ConnectionDetector;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

@SuppressLint("NewApi")
public class Login extends Activity {

	Button LoginButton;
	TextView tvSignUp;
	EditText edtUserName;
	EditText edtPassword;
	TextView tvForgotLink;
	TextView tvWebsiteLink;
	CheckBox chkRememberMe;

	AlertDialogManager alert = new AlertDialogManager();
	String responseString = "";
	SharedPreferences sharedpreferences;

	String EncodingString = "examplename";
	static final String KEY_ErrorCode = "ErrorCode";
	static final String KEY_ErrorMessage = "ErrorMessage";
	private static final String TAG = "LoginActivity";

	ConnectionDetector conn = null;

	/**
	 * Set by the login button's handler and read back by VerifyUser.onPostExecute when it saves
	 * and forwards credentials, rather than taken from the task's arguments.
	 */
	String username = "";
	String password = "";
	TextView tvLogin;
	/**
	 * Set true only when the reply's ErrorCode is "0", and false for any other code.
	 */
	boolean loginSuccess;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		StartAnimations();
		sharedpreferences = getSharedPreferences("Credentials",
				Context.MODE_PRIVATE);

		// Remembered credentials; the empty-string defaults mean nothing has been saved yet.
		SharedPreferences sp = getSharedPreferences("Login", MODE_PRIVATE);
		String user = (sp.getString("username", ""));
		String pass = (sp.getString("password", ""));
		Log.d(TAG, user);

		// An intent carrying EXIT=true closes the activity at once, before any auto-login or form
		// setup.
		Boolean finish = getIntent().getBooleanExtra("EXIT", false);

		if (finish) {
			finish();
			return;
		}

		// With saved credentials, DashBoard opens directly and the form views below are never
		// looked up, so their fields stay null on this path.
		if (!user.equals("") && pass !="") {
			ProgressDialog pDialog = ProgressDialog.show(this, null,
					"Starting.....", true, true, null);
			pDialog.setCanceledOnTouchOutside(false);
			Toast.makeText(getApplicationContext(),
					"Welcome to SMS Portal!!", Toast.LENGTH_LONG).show();

			Intent intent = new Intent(getApplicationContext(),
					DashBoard.class);
			intent.putExtra("username", user);
			intent.putExtra("password", pass);
			startActivity(intent);

			new Thread(new Runnable() {
				public void run() {
					pDialog.dismiss();
				}
			}).start();

		} else {

			// Views are bound only in the branch where no login is remembered.
			edtUserName = (EditText) findViewById(R.id.edtUserName);
			edtPassword = (EditText) findViewById(R.id.edtPassword);
			LoginButton = (Button) findViewById(R.id.btnLogin);
			chkRememberMe = (CheckBox) findViewById(R.id.loginRemeberMe);
			tvLogin = (TextView) findViewById(R.id.loginmessage);
			tvLogin.setVisibility(View.GONE);

			tvSignUp = (TextView) findViewById(R.id.signupLink);
			tvForgotLink = (TextView) findViewById(R.id.forgotLink);
			tvWebsiteLink = (TextView) findViewById(R.id.websiteLink);
			// underline sign up text
			tvSignUp.setText(Html
					.fromHtml("<font color=#3B6CCD><a href=\"http://login.smsportal.example/Registration.aspx\">Sign Up for SMS Portal?</a></font>"));
			tvSignUp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://login.smsportal.example/Registration.aspx"));
					startActivity(browserIntent);
					overridePendingTransition(R.anim.move_right_in_activity,
							R.anim.move_left_out_activity);
				}
			});

			
			// underline forgot password
			tvForgotLink.setText(Html
					.fromHtml("<font color=#3B6CCD><a href=\"http://login.smsportal.example/ForgotPassword.aspx\">Forgot password?</a></font>"));
			tvForgotLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://login.smsportal.example/ForgotPassword.aspx"));
					startActivity(browserIntent);
					overridePendingTransition(R.anim.move_right_in_activity,
							R.anim.move_left_out_activity);
				}
			});
			
			// Link for web
			tvWebsiteLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://www.smsportal.example/"));
					startActivity(browserIntent);
					overridePendingTransition(R.anim.move_right_in_activity,
							R.anim.move_left_out_activity);
				}
			});

			LoginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					username = edtUserName.getText().toString();
					password = edtPassword.getText().toString();
					// Only the trimmed lengths are checked; the untrimmed text is what gets sent,
					// so "  bob " passes and is sent with its spaces.
					if (username.trim().length() > 0) {
						if (password.trim().length() > 0) {
							try {
								conn = new ConnectionDetector(
										getApplicationContext());
								// check for internet connection
								if (conn.isConnectedToInternet()) {
									// The user name and password are passed in this order and read
									// in doInBackground as arg[0] and arg[1].
									new VerifyUser().execute(username, password);
								} else {
									// Internet Connection is not present
									alert.showAlertDialog(Login.this,
											"Connection not available!",
											"Connect to Internet...", false);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
								Log.e(TAG, "VerifyUser Catch :" + ex.toString());
							}
						} else {
							edtPassword
									.setError("Password can't be blank");
						}
					} else {
						edtUserName.setError("User Name can't be blank");
					}
				}

			});

		}
	}

	/**
	 * Fades lin_lay with the alpha animation and moves lin_lay1 with the translate animation;
	 * reset and clearAnimation make each one start from its beginning.
	 */
	private void StartAnimations() {

		Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha);
		anim.reset();
		LinearLayout l = (LinearLayout) findViewById(R.id.lin_lay);
		l.clearAnimation();
		l.startAnimation(anim);

		anim = AnimationUtils.loadAnimation(this, R.anim.translate);
		anim.reset();
		LinearLayout l1 = (LinearLayout) findViewById(R.id.lin_lay1);
		l1.clearAnimation();
		l1.startAnimation(anim);

	}

	/**
	 * Shows a non-cancelable progress dialog, fetches the balance for the given credentials on a
	 * background thread, then parses the reply and acts on it on the UI thread.
	 */
	class VerifyUser extends AsyncTask<String, Void, String> {
		private static final String TAG = "Login.VerifyUser";
		private ProgressDialog pDialog;
		/**
		 * Shadows the activity's field of the same name; it stays null if the request throws, and
		 * that null is what onPostExecute receives.
		 */
		String responseString = null;

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(Login.this);
			pDialog.setMessage("Processing.....");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		public String doInBackground(String... arg) {
			StringBuffer response = null;
			// Both values go through Uri.encode, so characters such as & or = in a password stay
			// inside their query parameter.
			String url = "https://login.smsportal.example/Rest/Messaging.svc/balance?user="+Uri.encode(arg[0])+"&password="+Uri.encode(arg[1]);
			try {
				URL obj = new URL(url);
				HttpURLConnection con = (HttpURLConnection) obj.openConnection();
				con.setRequestMethod("GET");
				// getResponseCode sends the request; for an error status, getInputStream throws
				// and control drops to the catch, leaving the result null.
				int responseCode = con.getResponseCode();
				Log.d(TAG,"\nSending 'GET' request for user : " + arg[0]);
				Log.d(TAG,"Response Code : " + responseCode);

				BufferedReader in = new BufferedReader(
						new InputStreamReader(con.getInputStream()));
				String inputLine;
				response = new StringBuffer();

				// Lines are joined without separators, which XML parsing tolerates.
				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}
				in.close();
				responseString = response.toString();
			} catch (Exception ex) {
				ex.printStackTrace();
				Log.e(TAG, "Get Catch :" + ex.toString());
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result throws on getBytes, and the catch below only logs it, so the user sees
			// the dialog close with no message.
			try {
				responseString = result;
				Log.d(TAG,"InPost : " + responseString);
				ByteArrayInputStream is = new ByteArrayInputStream(
						responseString.getBytes());
				DocumentBuilder db = DocumentBuilderFactory.newInstance()
						.newDocumentBuilder();
				Document doc = db.parse(is);
				NodeList nodes = doc.getElementsByTagName("BalanceResponse");

				// Both ErrorCode and ErrorMessage must exist with a text child; if either is
				// missing, the call chain throws and control goes to the catch.
				String ErrorCode = doc.getElementsByTagName("ErrorCode")
						.item(0).getFirstChild().getNodeValue();
				String ErrorMessage = doc.getElementsByTagName("ErrorMessage")
						.item(0).getFirstChild().getNodeValue();
				
				Log.i(TAG, "ERRORCODE " + ErrorCode);
				Log.i(TAG,"4Login Response String : " + nodes.getLength());
				
				// ErrorCode "0" means success. Any other code puts ErrorMessage, in red, into
				// tvLogin and also shows it as a toast.
				if (ErrorCode.equals("0")) {
					String balance = doc.getElementsByTagName("PromotionalBalance").item(0).getFirstChild().getNodeValue();
					Log.d(TAG, balance + " ");
					loginSuccess = true;

					// Overwritten on every successful login, with senderid reset to an empty
					// string.
					SharedPreferences.Editor editor = sharedpreferences.edit();
					editor.putString("username", username);
					editor.putString("password", password);
					editor.putString("balance", balance);
					editor.putString("senderid", "");
					editor.commit();

					// loginSuccess was set true just above, so only the checkbox decides this.
					if (chkRememberMe.isChecked() && loginSuccess) {
						SharedPreferences sp = getSharedPreferences("Login",
								MODE_PRIVATE);
						String user = (sp.getString("username", ""));
						String pass = (sp.getString("password", ""));
						// Only an empty store is written; if credentials are already remembered
						// they are kept and a toast says so.
						if (user.equals("") && pass == "") {
							SharedPreferences.Editor editor2 = sp.edit();
							editor2.putString("username", username);
							editor2.putString("password", password);
							editor2.commit();
						} else {
							Toast.makeText(getApplicationContext(),
									"Credentials are Already Saved!",
									Toast.LENGTH_SHORT).show();
						}
					}

					// DashBoard gets the credentials plus an empty SenderId.
					Intent intent = new Intent(getApplicationContext(),
							DashBoard.class);
					intent.putExtra("username", username);
					intent.putExtra("password", password);
					intent.putExtra("SenderId", "");
					startActivity(intent);

					
				}
				else{
					loginSuccess = false;
					String mgs = "<font color=#CC0000>"+ErrorMessage+"</font>";
					tvLogin.setVisibility(View.VISIBLE);
					tvLogin.setText(Html.fromHtml(mgs));
					Toast.makeText(getApplicationContext(),ErrorMessage , Toast.LENGTH_LONG).show();
				}
			} catch (Exception ex) {
				Log.d("EXCEPTION", ex.toString());

			}
			// Runs after the try, so the dialog closes whether parsing succeeded or threw.
			pDialog.dismiss();
		}
	}

}
