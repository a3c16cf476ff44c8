/*
 * Loads a delivery status report for the stored account and shows one pie chart per campaign in a
 * list. onCreate reads the username and password from the Credentials preferences and starts
 * PieChartData, which fetches the report by GET in the background. onPostExecute takes the
 * Response element from the XML reply and parses its text as a JSON array of objects with Campaign
 * and comma-separated Status counts. It adds each count to running totals and builds a
 * PieChartItem per campaign for ChartDataAdapter. The layout is set only after the whole array is
 * parsed, so a failed fetch or parse leaves the screen without it.
 */
package com.developer.gkweb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.developer.gkweb.utility.ChartItem;
import com.developer.gkweb.utility.XMLParser;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ListViewChart extends Activity {

	private final static String TAG = "Chart";
	JSONArray objStatus;
	JSONArray objStatus1 = null;
	/**
	 * Running sums across every campaign, accumulated in onPostExecute and read by
	 * generatePieChartData.
	 */
	int TotalDelivered;
	int TotalDnd;
	int TotalSubmitted;
	int TotalUndelivered;
	int TotalMessages;
	int TotalRejected;
	int TotalOther = 0;
	public PieChartData mChart;
	SharedPreferences sharedpreferences;
	static final String KEY_RESPONSE = "Response";
	public static String username;
	public static String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "Chart");
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setTitle("Status Report");

		// Missing keys yield empty strings, which are still sent in the request.
		sharedpreferences = getSharedPreferences("Credentials",
				Context.MODE_PRIVATE);
		username = sharedpreferences.getString("username", "");
		password = sharedpreferences.getString("password", "");

		PieChartData md = new PieChartData();
		md.execute(username, password);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.move_left_in_activity,
				R.anim.move_right_out_activity);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.list_view_chart, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			Intent intent = new Intent(getApplicationContext(), DashBoard.class);
			// CLEAR_TOP brings back an existing DashBoard and removes the activities above it, and
			// finish also drops this screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	class PieChartData extends AsyncTask<String, Void, String> {
		String responseString = null;

		private static final String TAG = "PieChartReport.MessageReport";

		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {

			pDialog = new ProgressDialog(ListViewChart.this);
			pDialog.setMessage("Processing.....");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			// Both values are URL-encoded into the query string.
			String url = "https://portal.example/Rest/Messaging.svc/chart?user="
					+ URLEncoder.encode(params[0]) + "&password=" + URLEncoder.encode(params[1]);

			try {
				URL obj = new URL(url);
				HttpURLConnection con = (HttpURLConnection) obj
						.openConnection();

				con.setRequestMethod("GET");

				// The response code is only logged. For an error status, getInputStream throws,
				// which leads to the catch and leaves responseString null.
				int responseCode = con.getResponseCode();
				Log.d(TAG, "Response Code : " + responseCode);

				BufferedReader in = new BufferedReader(new InputStreamReader(
						con.getInputStream()));
				String inputLine;
				StringBuffer response = new StringBuffer();

				while ((inputLine = in.readLine()) != null) {
					// Lines are joined without separators, since only the XML content is needed.
					response.append(inputLine);
				}
				in.close();

				responseString = response.toString();

			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "Catch :" + e.toString());
			}

			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			// no response from the server: nothing to parse
			if (result == null) {
				pDialog.dismiss();
				return;
			}

			Log.d(TAG, result);

			// XML Parser Section
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(result); // getting DOM element
			NodeList nl = doc == null ? null : doc.getElementsByTagName(KEY_RESPONSE);

			// Taking Node
			Node e = nl == null ? null : nl.item(0);
			// an answer without a Response (not XML, or the portal's error): nothing to show
			if (e == null || e.getFirstChild() == null) {
				pDialog.dismiss();
				return;
			}

			// Getting Value from Node
			String Response = e.getFirstChild().getNodeValue();
			Log.d("RESPONSE:", Response);

			pDialog.dismiss();
			if (result != null) {
				try {

					// The Response text must be a JSON array. A parse or field error at any
					// element jumps to the catch, so no list is shown.
					JSONArray obj = new JSONArray(Response);
					List<ChartItem> list = new ArrayList<ChartItem>();
					for (int i = 0; i < obj.length(); i++) {
						JSONObject c = obj.getJSONObject(i);

						String Campaign = c.getString("Campaign");
						String Status = c.getString("Status");
						String delimiter = ",";
						// Status must hold six comma-separated counts in the order Delivered, DND,
						// Submitted, Undelivered, Rejected, Other. For example, "5, 1, 0, 2, 0, 1"
						// gives a campaign total of 9. Fewer than six parts throws and drops the
						// whole list.
						String[] parts = TextUtils.split(Status, delimiter);

						Log.d(TAG, parts[0]);

						int Delivered = Integer.parseInt(parts[0].trim());

						TotalDelivered += Integer.parseInt(parts[0].trim());

						int Dnd = Integer.parseInt(parts[1].trim());

						TotalDnd += Integer.parseInt(parts[1].trim());

						int Submitted = Integer.parseInt(parts[2].trim());

						TotalSubmitted += Integer.parseInt(parts[2].trim());

						int Undelivered = Integer.parseInt(parts[3].trim());

						TotalUndelivered += Integer.parseInt(parts[3].trim());

						int Rejected = Integer.parseInt(parts[4].trim());

						TotalRejected += Integer.parseInt(parts[4].trim());

						int Other = Integer.parseInt(parts[5].trim());

						TotalOther += Integer.parseInt(parts[5].trim());

						Log.d(TAG, "Heloo " + Campaign + " "
								+ Status + " " + TotalDelivered);

						// Recomputed on each iteration from the running totals, so after the loop
						// it is the grand total over all campaigns.
						TotalMessages = TotalDelivered + TotalDnd
								+ TotalSubmitted + TotalUndelivered
								+ TotalRejected + TotalOther;

						int total = Delivered + Dnd + Submitted + Undelivered
								+ Rejected + Other;

						// Each item gets chart data built from this campaign's counts alone, plus
						// the campaign name and its total.
						list.add(new PieChartItem(generateData(Delivered, Dnd,
								Submitted, Undelivered, Rejected, Other, total,
								Campaign), getApplicationContext(), Campaign,
								total));

					}

					setContentView(R.layout.activity_list_view_chart);
					ListView lv = (ListView) findViewById(R.id.listView1);

					ChartDataAdapter cda = new ChartDataAdapter(
							getApplicationContext(), list);
					lv.setAdapter(cda);
					Log.d(TAG, "Heloo " + obj.toString());

				} catch (Exception ex) {
					Log.d(TAG, "IN POst Execute :" + ex.toString());

				}

			}

		}

		/**
		 * Entry x indexes follow getStatusLabels, which puts Rejected at 3 and Undelivered at 4,
		 * the reverse of their order in the Status string.
		 */
		private ChartData generateData(int Delivered, int Dnd, int Submitted,
				int Undelivered, int Rejected, int Other, int total,
				String Campaign) {

			ArrayList<Entry> vals = new ArrayList<Entry>();

			vals.add(new Entry(Delivered, 0));
			vals.add(new Entry(Dnd, 1));
			vals.add(new Entry(Submitted, 2));
			vals.add(new Entry(Rejected, 3));
			vals.add(new Entry(Undelivered, 4));
			vals.add(new Entry(Other, 5));

			// create data set
			DataSet ds = new DataSet(vals, "Status");

			// create data object with the data set
			ChartData d = new ChartData(getStatusLabels(), ds);

			return d;
		}

		/**
		 * generates a ChartData object from the totals with just one DataSet
		 */
		public ChartData generatePieChartData(int id) {
			// Uses the same slice order as generateData but reads the running totals; id only
			// appears in the data set label.
			ArrayList<Entry> entries = new ArrayList<Entry>();

			entries.add(new Entry(TotalDelivered, 0));
			entries.add(new Entry(TotalDnd, 1));
			entries.add(new Entry(TotalSubmitted, 2));
			entries.add(new Entry(TotalRejected, 3));
			entries.add(new Entry(TotalUndelivered, 4));
			entries.add(new Entry(TotalOther, 5));

			// create pie data set
			DataSet ds = new DataSet(entries, "Status " + id);

			// create pie data object with the pie data set
			ChartData d = new ChartData(getStatusLabels(), ds);

			return d;
		}

		/**
		 * Each label's position must match the x index of its Entry.
		 */
		public ArrayList<String> getStatusLabels() {

			ArrayList<String> labels = new ArrayList<String>();
			labels.add("Delivered");
			labels.add("DND");
			labels.add("Submitted");
			labels.add("Rejected");
			labels.add("Undelivered");
			labels.add("Other");
			return labels;
		}

		/**
		 * adapter that supports 3 different item types
		 */
		private class ChartDataAdapter extends ArrayAdapter<ChartItem> {

			/**
			 * The resource id is 0 because getView hands view creation to each ChartItem.
			 */
			public ChartDataAdapter(Context context, List<ChartItem> objects) {
				super(context, 0, objects);
			}

			@Override
			public int getItemViewType(int position) {
				// return the views type
				return getItem(position).getItemType();
			}

			@Override
			public int getViewTypeCount() {
				// Every value returned by getItemViewType must lie between 0 and 2 for ListView to
				// recycle views correctly.
				return 3; // we have 3 different item-types
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The item builds its own view, receiving a convertView recycled from the same
				// view type.
				return getItem(position).getView(position, convertView,
						getContext());
			}

		}

	}
}
