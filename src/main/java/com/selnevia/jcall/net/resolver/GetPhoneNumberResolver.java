/*
 * Parses a JSON phone-number status response and passes the status_code to the listener. Error
 * objects and null values are caught by shouldCallFailed, and parse errors go to onFailed, which
 * gives the listener status 0 and the exception.
 */
package com.selnevia.jcall.net.resolver;

import com.selnevia.jcall.net.UcallClient;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPhoneNumberResolver extends ResponseResolver {
	final UcallClient.OnGotPhoneNumberStatusListener listener;

	public GetPhoneNumberResolver(UcallClient.OnGotPhoneNumberStatusListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void onSucceeded(String data) {
		super.onSucceeded(data);

		try {
			JSONObject obj = new JSONObject(data);
			// shouldCallFailed has already called onFailed, so the listener was told; returning
			// here avoids a second callback.
			if (shouldCallFailed(obj))
				return;

			int status = obj.getInt("status_code");
			listener.onGotPhoneNumberStatus(status, null);
		} catch (JSONException e) {
			e.printStackTrace();
			onFailed(e);
		}
	}

	@Override
	public void onFailed(Exception e) {
		super.onFailed(e);
		listener.onGotPhoneNumberStatus(0, e);
	}
}
