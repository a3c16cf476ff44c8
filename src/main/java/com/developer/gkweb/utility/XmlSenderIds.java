package com.developer.gkweb.utility;

import android.net.Uri;

/** Fetches the account's sender ids of a type (user, password, type: 1 promotional, 2 transactional). */
public class XmlSenderIds extends XMLParser {

	@Override
	protected String doInBackground(String... params) {
		return get(SERVICE + "senderids?user=" + Uri.encode(params[0])
				+ "&password=" + Uri.encode(params[1]) + "&type=" + params[2]);
	}
}
