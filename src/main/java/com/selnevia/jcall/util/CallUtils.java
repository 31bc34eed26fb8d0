/*
 * Static helpers for showing and dialing numbers: a fallback display name, stripping PREFIX for
 * display, removing separators before dialing, and handing calls to PhoneNumber.
 */
package com.selnevia.jcall.util;

import android.content.Context;

import com.selnevia.jcall.R;

public class CallUtils {
	public static final String PREFIX = "0063";

	public static String getDisplayName(Context context, String name) {
		if (name == null || name.length() <= 0) {
			return context.getResources().getString(R.string.unknown_name);
		}
		return name;
	}

	public static String getDisplayNumber(String number) {
		if (number == null) {
			return "";
		}
		if (number.startsWith(PREFIX)) {
			return number.substring(PREFIX.length());
		}
		return number;
	}

	public static String callableNumber(String number) {
		if (number == null) {
			return "";
		}
		// Removes ASCII, ideographic and no-break spaces, hyphens, parentheses and newlines, but
		// not tabs; "(03) 1234-5678" becomes "0312345678".
		return number.replace(" ", "").replace("\u3000", "").replace("\u00a0", "").replace("-", "").replace("(", "").replace(")", "").replace("\n", "");
	}

	public static void call(Context context, String number, boolean prefixAdded) {
		PhoneNumber phoneNumber = new PhoneNumber(number);
		phoneNumber.call(context, prefixAdded);
	}
}
