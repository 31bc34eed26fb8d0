/*
 * Base callback for API responses; subclasses override onSucceeded and onFailed. shouldCallFailed
 * walks a parsed JSON tree depth-first, reporting the first error object, JSON null or exception
 * it meets through onFailed and returning true so the caller stops at once.
 */
package com.selnevia.jcall.net.resolver;

import com.selnevia.jcall.net.APIErrorException;
import com.selnevia.jcall.net.NullParameterException;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseResolver {
	public boolean shouldCallFailed(JSONObject obj) {
		try {
			// An "error" object at any depth counts, since nested objects are checked by
			// recursion; if error_code or error_msg is missing, getString throws and the catch
			// below reports it.
			JSONObject error = obj.optJSONObject("error");
			if (error != null) {
				String code = error.getString("error_code");
				String message = error.getString("error_msg");

				onFailed(new APIErrorException(message, code));
				return true;
			}

			Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				if (obj.isNull(key)) {
					onFailed(new NullParameterException());
					return true;
				}

				JSONArray array = obj.optJSONArray(key);
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						if (array.isNull(i)) {
							onFailed(new NullParameterException());
							return true;
						}

						// getJSONObject throws for an element that is not an object, so an array
						// of numbers or strings is reported as failure through the catch.
						JSONObject child = array.getJSONObject(i);
						if (child != null && shouldCallFailed(child))
							return true;
					}
					// Array values were fully checked above, so the object lookup is skipped.
					continue;
				}

				JSONObject child = obj.optJSONObject(key);
				if (child != null && shouldCallFailed(child))
					return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			onFailed(e);
			return true;
		}

		return false;
	}

	public void onSucceeded(String response) {
	}

	public void onFailed(Exception exception) {
	}
}
