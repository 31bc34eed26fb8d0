package com.selnevia.jcall.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.selnevia.jcall.R;
import com.selnevia.jcall.net.APIErrorException;
import com.selnevia.jcall.net.InvalidHttpStatusCodeException;

public class Utils {
	public static float convertDpToPixel(float dp, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return dp * metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
	}

	public static String safeString(String value, String fallback) {
		return value == null ? fallback : value;
	}

	/**
	 * Folds hiragana to katakana, so that text in either script compares equal.
	 */
	public static String transformHiraganaKatakana(String text) {
		StringBuilder builder = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch >= '\u3041' && ch <= '\u3096') {
				ch += '\u30a1' - '\u3041';
			}
			builder.append(ch);
		}
		return builder.toString();
	}

	public static String getWebAPIErrorMessage(Context context, Exception e) {
		if (e instanceof APIErrorException) {
			return e.getMessage();
		}
		if (e instanceof InvalidHttpStatusCodeException) {
			return context.getString(R.string.error_http_status, ((InvalidHttpStatusCodeException) e).statusCode);
		}
		return context.getString(R.string.error_communication);
	}
}
