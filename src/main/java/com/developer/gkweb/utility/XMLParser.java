package com.developer.gkweb.utility;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses the portal's XML answers; run as a task (user, password) it fetches
 * the account's groups.
 */
public class XMLParser extends AsyncTask<String, Void, String> {
	private static final String TAG = "XMLParser";
	static final String SERVICE = "https://login.smsportal.example/Rest/Messaging.svc/";

	@Override
	protected String doInBackground(String... params) {
		return get(SERVICE + "groups?user=" + Uri.encode(params[0])
				+ "&password=" + Uri.encode(params[1]));
	}

	/** The body of a GET request, or null when it fails. */
	protected String get(String url) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url)
					.openConnection();
			con.setRequestMethod("GET");
			BufferedReader in = new BufferedReader(new InputStreamReader(
					con.getInputStream(), "UTF-8"));
			StringBuilder response = new StringBuilder();
			String inputLine;
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
			in.close();
			return response.toString();
		} catch (Exception e) {
			Log.e(TAG, "Catch :" + e.toString());
			return null;
		}
	}

	/** The document of an XML string, or null when it can't be parsed. */
	public Document getDomElement(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		} catch (Exception e) {
			Log.e(TAG, "Parse :" + e.toString());
			return null;
		}
	}

	/** The text of the first element named tag under item ("" if none). */
	public String getValue(Element item, String tag) {
		NodeList n = item.getElementsByTagName(tag);
		if (n.getLength() == 0)
			return "";
		Node child = n.item(0).getFirstChild();
		return child == null ? "" : child.getNodeValue();
	}
}
