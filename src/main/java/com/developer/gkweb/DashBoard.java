/*
 * Shows the home screen. On start it fetches the account's transactional and promotional balances,
 * displays them, and lists eight actions whose taps open other screens. Credentials are read from
 * the "Credentials" preferences into static fields, and the screens it launches receive them as
 * Intent extras. Before any sending screen opens, GetSenderIdFromXml fetches sender IDs for the
 * chosen message type into the static SenderId, so it must run before the Intent is built. Every
 * action except LogOut first checks for a connection and shows an alert if there is none. LogOut
 * clears the stored credentials and returns to Login.
 */
package com.developer.gkweb;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.developer.gkweb.utility.AlertDialogManager;
import com.developer.gkweb.utility.ConnectionDetector;
import com.developer.gkweb.utility.ListItem;
import com.developer.gkweb.utility.XmlSenderIds;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressLint("NewApi")
public class DashBoard extends Activity {
    private static final String TAG = "LoginActivity";
    static final String KEY_SenderId = "SenderId";
	/**
	 * Tag of each repeated element that GetSenderIdFromXml loops over; KEY_SenderId names the
	 * value read from each one.
	 */
	static final String KEY_SenderIds = "SenderIds"; // parent node
	static final String KEY_SenderIdList = "SenderIdList";
	String xml;
	SharedPreferences sharedpreferences;
	TextView tvPromoBal, tvTransBal;
	ListView list;
	Button btnCompose, btnExit;
	

	 /**
	  * These are static, so their values outlive this screen; every GetSenderIdFromXml call
	  * overwrites SenderId.
	  */
	 public static String username, password,transbalance,promoBalance,SenderId;
	/**
	 * The click handler switches on web[position], so this array must keep the same order as the
	 * rows from generateData. Its text must match the case labels exactly, including the leading
	 * space of the first entry. The row titles the user sees may differ: row 3 reads "OptIn
	 * Message" but maps to "OptIn".
	 */
	String[] web = { " Send Quick Message", "Send Group Message",
			"Group Message from phone", "OptIn",
			"Delivery Report", "Charting", "Setting", "LogOut" };
	

	Integer[] imageId = { R.drawable.dash1, R.drawable.dash2,
			R.drawable.dash3, R.drawable.dash4, R.drawable.dash5,
			R.drawable.dash6, R.drawable.dash7, R.drawable.dash8 };
	String responseString = "";
	ConnectionDetector conn;
	AlertDialogManager alert = new AlertDialogManager();
	/**
	 * Choice list for the message-type dialogs: index 0 means promotional and index 1 means
	 * transactional.
	 */
	final CharSequence[] items = { "Promotional", "Transactional" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dash_board);

		sharedpreferences = getSharedPreferences("Credentials",
				Context.MODE_PRIVATE);
		username = sharedpreferences.getString("username", "");
		password = sharedpreferences.getString("password", "");
		// Falls back to WEBSMS when no sender ID is stored, though each sending action resets it
		// before use.
		SenderId = sharedpreferences.getString("senderid", "WEBSMS");
		tvPromoBal = (TextView) findViewById(R.id.txtPromoBal);
		tvTransBal = (TextView) findViewById(R.id.txtTransBal);

		// GetBalance reads params[0] as the user and params[1] as the password, so the order here
		// matters.
		GetBalance objBal = new GetBalance();
		objBal.execute(username, password);

		String balanceS = "";
		try {
			// get() waits for the background request to finish, so the parse below sees the full
			// response. If the request failed, it returns null and getBytes throws; the catch only
			// logs this, and both balance labels stay unset.
			responseString = objBal.get();
			InputStream is = new ByteArrayInputStream(
					responseString.getBytes());

			Log.d("Balance String:", responseString);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(is);
			NodeList transbal = doc
					.getElementsByTagName("TransactionalBalance");
			// Only the first TransactionalBalance element is read, and its first child is taken as
			// the text node holding the amount.
			Element element = (Element) transbal.item(0);
			Node transNode = element.getFirstChild();
			balanceS = transNode.getNodeValue();

			Log.d("Balance:", balanceS);

			NodeList promobal = doc.getElementsByTagName("PromotionalBalance");
			Element elmpromoBal = (Element) promobal.item(0);
			Node node = elmpromoBal.getFirstChild();
			String promoBal = node.getNodeValue();
			tvPromoBal.setText("Promo Bal:" + promoBal);
			tvTransBal.setText("Trans Bal :" + balanceS);
			// Stored in statics so the click handlers can pass both balances to the sending
			// screens; they are assigned only after both values have parsed.
			transbalance = balanceS;
			promoBalance = promoBal;
		} catch (Exception ue) {
			Log.d(TAG, ue.toString());
		}

		/* Adapter create */
		CustomList adapter = new CustomList(this, generateData());

		/* Listview Adapter attached */

		list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter);
		/* Listview Item Click */
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				conn = new ConnectionDetector(getApplicationContext());
				switch (web[position]) {
				case "OptIn":
					if (conn.isConnectedToInternet()) {
						// SenderId is cleared so the new list does not append to the last one;
						// OptIn always asks for transactional sender IDs.
						SenderId = "";
						GetSenderIdFromXml(true);
						Intent toOptIn = new Intent(getApplicationContext(),
								OptinMessage.class);
						toOptIn.putExtra("username", username);
						toOptIn.putExtra("password", password);
						toOptIn.putExtra("TransactionalBalance", transbalance);
						toOptIn.putExtra("SenderId", SenderId);

						startActivity(toOptIn);
					} else {
						// Internet Connection is not present
						alert.showAlertDialog(DashBoard.this,
								"Connection not available!",
								"Connect to Internet...", false);

					}
				
					break;
				case " Send Quick Message":
					if (conn.isConnectedToInternet()) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								DashBoard.this);
						builder.setTitle("Choose Message Type");
						builder.setItems(items,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int item) {

										// Index 0 (Promotional) gives false and index 1 gives
										// true. The sender IDs for that type are fetched before
										// the Intent reads SenderId.
										boolean isTransactional = !items[item]
												.equals("Promotional");
										SenderId = "";
										GetSenderIdFromXml(isTransactional);
										Intent toQuickMessage = new Intent(
												getApplicationContext(),
												SendSingleSms.class);
										toQuickMessage.putExtra("username",
												username);
										toQuickMessage.putExtra("password",
												password);
										toQuickMessage.putExtra(
												"TransactionalBalance",
												transbalance);
										toQuickMessage.putExtra(
												"PromotionalBalance",
												promoBalance);
										toQuickMessage.putExtra("SenderId",
												SenderId);
										toQuickMessage.putExtra(
												"IsTransactional",
												isTransactional);
										startActivity(toQuickMessage);

									}
								});
						AlertDialog alert = builder.create();
						alert.show();
					} else {
						// Internet Connection is not present
						alert.showAlertDialog(DashBoard.this,
								"Connection not available!",
								"Connect to Internet...", false);

					}
					break;
				case "Send Group Message":
					if (conn.isConnectedToInternet()) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								DashBoard.this);
						builder.setTitle("Choose Message Type");
						builder.setItems(items,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int item) {
										// Same type choice and sender ID fetch as the
										// quick-message dialog, but this one opens SendGroupSms.
										boolean isTransactional = !items[item]
												.equals("Promotional");
										SenderId = "";
										GetSenderIdFromXml(isTransactional);
										Intent toQuickMessage = new Intent(
												getApplicationContext(),
												SendGroupSms.class);
										toQuickMessage.putExtra("username",
												username);
										toQuickMessage.putExtra("password",
												password);
										toQuickMessage.putExtra(
												"TransactionalBalance",
												transbalance);
										toQuickMessage.putExtra(
												"PromotionalBalance",
												promoBalance);
										toQuickMessage.putExtra("SenderId",
												SenderId);
										toQuickMessage.putExtra(
												"IsTransactional",
												isTransactional);
										startActivity(toQuickMessage);

									}
								});
						AlertDialog alert = builder.create();
						alert.show();
					} else {
						// Internet Connection is not present
						alert.showAlertDialog(DashBoard.this,
								"Connection not available!",
								"Connect to Internet...", false);
					
					}
					break;
				case "Group Message from phone":
					if (conn.isConnectedToInternet()) {
						// Contacts permission is requested at run time on API 23 and above; older
						// versions grant it at install, so the phone-group dialog opens directly.
						if (Build.VERSION.SDK_INT >= 23) {
							// Marshmallow+
							if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
								// Request code 1 is the value onRequestPermissionsResult checks.
								// The return skips the transition animation because no screen
								// opens yet.
								requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
								return;
							} else {
								GoToPhoneGroup();
							}
						} else {
							GoToPhoneGroup();
						}
					} else {
						// Internet Connection is not present
						alert.showAlertDialog(DashBoard.this,
								"Connection not available!",
								"Connect to Internet...", false);
			
					}
					break;
				
				case "Delivery Report":
					if (conn.isConnectedToInternet()) {
						Intent toReport = new Intent(
								getApplicationContext(),
								ReportDetail.class);
						toReport.putExtra("username", username);
						toReport.putExtra("password", password);
						startActivity(toReport);
					} else {
						// Internet Connection is not present
						alert.showAlertDialog(DashBoard.this,
								"Connection not available!",
								"Connect to Internet...", false);
				
					}
					break;
				case "Setting":
					if (conn.isConnectedToInternet()) {
						Intent toSetting = new Intent(
								getApplicationContext(), Setting.class);
						toSetting.putExtra("username", username);
						toSetting.putExtra("password", password);
						startActivity(toSetting);
					} else {
						// Internet Connection is not present
						alert.showAlertDialog(DashBoard.this,
								"Connection not available!",
								"Connect to Internet...", false);
				
					}
					break;
				case "Charting":
					if (conn.isConnectedToInternet()) {
						Intent toChart = new Intent(getApplicationContext(),
								ListViewChart.class);
						startActivity(toChart);
					} else {
						// Internet Connection is not present
						alert.showAlertDialog(DashBoard.this,
								"Connection not available!",
								"Connect to Internet...", false);
					
					}
					break;
				case "LogOut":
					// Blanks the username and password in the separate Login preferences, then
					// wipes every key in Credentials, so the next onCreate reads empty strings.
					SharedPreferences userSettings = getSharedPreferences(
							"Login", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = userSettings.edit();
					editor.putString("username", "");
					editor.putString("password", "");
					editor.commit();
					sharedpreferences.edit().clear().commit();
					Intent intent = new Intent(getApplicationContext(),
							Login.class);
					// CLEAR_TOP together with finish() removes this screen, so Back cannot return
					// to it after logging out.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					Log.e(TAG, "Loged Out : Cleared");
					finish();
					break;
				default:
					break;
				}
				// Runs after every branch except the permission request's return, including
				// branches that only showed an alert.
				overridePendingTransition(R.anim.move_right_in_activity,
						R.anim.move_left_out_activity);
			}

			private void getPermissionToReadUserContacts() {

			}
		});

	}

	/**
	 * Shows the same type dialog as the sending actions but opens MsgPhoneGroup. It is called
	 * directly, or from onRequestPermissionsResult once contacts permission is granted.
	 */
	private void GoToPhoneGroup() {
		SenderId = "";

		AlertDialog.Builder builder = new AlertDialog.Builder(
				DashBoard.this);
		builder.setTitle("Choose Message Type");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				boolean isTransactional = !items[item]
						.equals("Promotional");
				SenderId = "";
				GetSenderIdFromXml(isTransactional);
				Intent intent = new Intent(
						getApplicationContext(),
						MsgPhoneGroup.class);
				intent.putExtra("username",
						username);
				intent.putExtra("password",
						password);
				intent.putExtra(
						"TransactionalBalance",
						transbalance);
				intent.putExtra(
						"PromotionalBalance",
						promoBalance);
				intent.putExtra("SenderId",
						SenderId);
				intent.putExtra(
						"IsTransactional",
						isTransactional);
				startActivity(intent);

			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Fetches sender IDs of the given type ("2" for transactional, "1" for promotional) and
	 * appends each to SenderId with a trailing comma; for example, IDs A and B give "A,B,". It
	 * waits for the task's result, so SenderId is complete when it returns. On any exception it
	 * logs and leaves SenderId as built so far, which is empty if the fetch itself failed.
	 */
	private void GetSenderIdFromXml(boolean isTransactional) {
		String senderIdType;
		if (isTransactional) {
			senderIdType = "2";
		} else
			senderIdType = "1";
		XmlSenderIds xmlSender = new XmlSenderIds();

		xmlSender.execute(username, password, senderIdType);
		try {
			xml = xmlSender.get();
			Log.d("INDASHBOARD", xml);
			Document doc = xmlSender.getDomElement(xml);
			NodeList nl = doc.getElementsByTagName(KEY_SenderIds);
			Log.d("Lenght:", String.valueOf(nl.getLength()));

			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				String senderId = xmlSender.getValue(e, KEY_SenderId);
				// The first branch avoids a leading "null" when SenderId is null; callers reset it
				// to empty before calling.
				if (SenderId == null || SenderId == "") {
					SenderId = senderId + ",";
				} else {
					SenderId += senderId + ",";
				}
			}
			Log.d("SENDERID:", SenderId);

		} catch (Exception ue) {
			Log.d("Exception", ue.toString());
		}
	}

	/**
	 * Builds the eight visible rows in the same order as web, which the click handler relies on to
	 * map a position to an action.
	 */
	private ArrayList<ListItem> generateData() {
		ArrayList<ListItem> items = new ArrayList<ListItem>();
		items.add(new ListItem("Send Quick Message",
				"You can manually enter numbers by comma seperated.",
				R.drawable.dash1));
		items.add(new ListItem("Send Group Message",
				"Send group(s) message from your list of group(s).",
				R.drawable.dash2));
		items.add(new ListItem(
				"Group Message from phone",
				"Send group(s) message from your list of phonegroup(s).",
				R.drawable.dash3));
		items.add(new ListItem(
				"OptIn Message",
				"Send OptIn group(s) message from your list of OptIn group(s).",
				R.drawable.dash4));

		items.add(new ListItem("Delivery Report",
				"View today's report of sent message(s).", R.drawable.dash5));
		items.add(new ListItem("Chart Report",
				"Last 3 days message status report by charting.",
				R.drawable.dash6));
		items.add(new ListItem("Setting", "Application settings.",
				R.drawable.dash7));
		items.add(new ListItem("Log Out", "Quit from account!",
				R.drawable.dash8));

		return items;
	}

	

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Opens the phone-group dialog only for request code 1 with the first permission granted;
		// a denial does nothing.
		if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			GoToPhoneGroup();
	}

	/**
	 * Plays the reverse of the slide animation used when screens are opened from the list.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.move_left_in_activity,
				R.anim.move_right_out_activity);
	}



}
