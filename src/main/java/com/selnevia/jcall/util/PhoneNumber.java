/*
 * Holds a number stripped of separators and offers display, validation, editing and dialing, with
 * formatting done by PhoneNumberConverter. The constructor and setText clean their input, while
 * addText appends text unchanged. call starts the call directly and needs CALL_PHONE.
 */
package com.selnevia.jcall.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.app.ActivityCompat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneNumber {
	String number;

	public PhoneNumber(String number) {
		this.number = CallUtils.callableNumber(number);
	}

	public String getNumberText() {
		return number;
	}

	public String getHistoryDisplayNumber() {
		return PhoneNumberConverter.convertToHistoryDisplayNumber(this);
	}

	public String getDialDisplayNumber() {
		return PhoneNumberConverter.convertToDialDisplayNumber(this);
	}

	public boolean isValidNumber() {
		return isPhoneNumber(number);
	}

	public static boolean isPhoneNumber(String number) {
		if (number.length() <= 0) {
			// An empty number counts as valid.
			return true;
		}

		// Fails only on a character outside digits, hyphen, plus, hash, parentheses, newline,
		// whitespace, no-break and ideographic space, so uncleaned separators still pass.
		Pattern p = Pattern.compile("[^0-9\\-\\+#\\(\\)\\n\\s\\xa0\u3000]");
		Matcher m = p.matcher(number);
		return !m.find();
	}

	public void setText(String text) {
		this.number = CallUtils.callableNumber(text);
	}
	public void addText(String text) { this.number += text; }
	public void deleteLastCharacter() {
		if (number.length() > 0)
			number = number.substring(0, number.length() - 1);
	}

	public void call(Context context, boolean prefixAdded) {
		// Without the permission it returns silently, with no request and no callback.
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			return;
		}

		// With prefixAdded the converter's rule table rewrites the number; otherwise only a
		// leading PREFIX is removed.
		Uri uri = Uri.parse("tel:" + PhoneNumberConverter.convertToCallNumber(this, prefixAdded));
		Intent intent = new Intent(Intent.ACTION_CALL, uri);
		context.startActivity(intent);
	}
}
