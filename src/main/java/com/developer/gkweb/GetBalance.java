/*
 * Background task that sends an HTTPS GET for the account balance and returns the response body as
 * one string. It returns null if any step fails, because the field starts as null and is set only
 * after a complete read.
 */
package com.developer.gkweb;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

class GetBalance extends AsyncTask<String, Void, String> {
	private static final String TAG = "Balance";
    String responseString = null;
	@Override
    public String doInBackground(String... params) {
        // params[0] is the user and params[1] the password; each is URI-encoded so characters such
        // as & or spaces cannot break the query.
        String url = "https://login.smsportal.example/Rest/Messaging.svc/balance?user="+ Uri.encode(params[0])+"&password="+Uri.encode(params[1]);

        try 
        {

            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
 
            // optional default is GET
            con.setRequestMethod("GET");
 
            // getResponseCode sends the request. The log below keeps only the text before
            // "&password=", which is always present in this URL.
            int responseCode = con.getResponseCode();
            // the password part of the URL is left out of the log
            Log.d(TAG, "\nSending 'GET' request to URL : " + url.substring(0, url.indexOf("&password=")));
            Log.d(TAG, "Response Code : " + responseCode);
 
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(con.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();
 
            // readLine drops line breaks, so a multi-line response is joined without separators.
            while ((inputLine = in.readLine()) != null) 
            {
                response.append(inputLine);
            }
            in.close();

            responseString = response.toString();
        }
        catch (Exception e) {
            e.printStackTrace();
			Log.e(TAG, "Catch :"+e.toString());
        }
        return responseString;
    }
}
