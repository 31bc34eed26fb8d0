/*
 * Rewrites a cleaned number for dialing and for display. For dialing, convertToCallNumber either
 * strips a leading PREFIX or runs ConverterImpl, whose first matching rule gives a prefix and a
 * count of leading characters to drop; numbers matching no rule gain PREFIX. For the dial display,
 * SplitterImpl's first matching rule gives group lengths, and numbersToString joins the groups
 * with spaces.
 */
package com.selnevia.jcall.util;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneNumberConverter {
	public static String convertToCallNumber(PhoneNumber number, boolean prefixAdded) {
		String text = number.getNumberText();
		if (!prefixAdded) {
			if (text.startsWith(CallUtils.PREFIX))
				return text.substring(CallUtils.PREFIX.length());
			return text;
		} else
			return ConverterImpl.convert(text);
	}

	public static String convertToHistoryDisplayNumber(PhoneNumber number) {
		String text = number.getNumberText();
		if (text.startsWith(CallUtils.PREFIX))
			return text.substring(CallUtils.PREFIX.length());
		else
			return text;
	}

	public static String convertToDialDisplayNumber(PhoneNumber number) {
		return numbersToString(splitPhoneNumber(number.getNumberText()));
	}

	private static String[] splitPhoneNumber(String number) {
		return SplitterImpl.split(number);
	}

	/**
	 * Joins groups with single spaces; ["03", "12"] becomes "03 12".
	 */
	private static String numbersToString(String[] numbers) {
		boolean first = true;
		String ret = "";
		for (String number : numbers) {
			if (!first) {
				ret += " ";
			}
			ret += number;
			first = false;
		}
		return ret;
	}

	private static class ConverterImpl {
		/**
		 * Rules are tried top to bottom and the first match wins; "184" alone is left as it is by
		 * the three-character rule above, while "1840312" reaches the 184 rule and gets PREFIX.
		 */
		static ConvertPattern[] patterns = {
				new ConvertPattern("^0063", "", 0),
				new ConvertPattern("^1..$", "", 0),
				new ConvertPattern("^#....$", "", 0),
				new ConvertPattern("^0120", "", 0),
				new ConvertPattern("^0800", "", 0),
				new ConvertPattern("^0570", "", 0),
				new ConvertPattern("^184", CallUtils.PREFIX, 0),
				new ConvertPattern("^186", CallUtils.PREFIX, 0),
				new ConvertPattern("^\\+", CallUtils.PREFIX, 1),
				new ConvertPattern("^010", CallUtils.PREFIX, 3),
		};

		/**
		 * Traces: "0063123" stays unchanged, "+8190" drops "+" to give "00638190", "0101234" drops
		 * "010" to give "00631234", and "0312345678" matches nothing and becomes "00630312345678".
		 */
		public static String convert(String text) {
			for (int i = 0; i < patterns.length; i ++) {
				ConvertPattern pattern = patterns[i];
				Pattern p = Pattern.compile(pattern.pattern);
				Matcher m = p.matcher(text);
				if (m.find()) {
					if (pattern.removeCount > 0)
						text = text.substring(pattern.removeCount);
					// An empty prefix with no removal returns the number as it is.
					return pattern.prefix + text;
				}
			}

			return CallUtils.PREFIX + text;
		}

		static class ConvertPattern {
			public ConvertPattern(String pattern, String prefix, int removeCount) {
				this.pattern = pattern;
				this.prefix = prefix;
				this.removeCount = removeCount;
			}
			public String pattern;
			public String prefix;
			public int removeCount;
		}
	}

	private static class SplitterImpl {
		/**
		 * Each rule tests only the start of the number and the first match wins, so order matters;
		 * "0800..." must come before "^0.0", which it would also match.
		 */
		static SplitPattern[] patterns = {
				new SplitPattern("^\\+813.{0,8}", new int[]{4, 4}),
				new SplitPattern("^\\+81[1-9][0-9].{0,8}", new int[]{5, 4}),
				new SplitPattern("^0120.{0,6}", new int[]{4, 3}),
				new SplitPattern("^0800.{0,6}", new int[]{4, 3}),
				new SplitPattern("^0570.{0,6}", new int[]{4, 3}),
				new SplitPattern("^0910$", new int[]{4}),
				new SplitPattern("^0990.{0,6}", new int[]{4, 3}),
				new SplitPattern("^0.0.{0,8}", new int[]{3, 4}),
				new SplitPattern("^03.{0,8}", new int[]{2, 4}),
				new SplitPattern("^0[1-9].{0,8}", new int[]{3, 3})
		};

		static class SplitPattern {
			public SplitPattern(String pattern, int[] splitPoints) {
				this.pattern = pattern;
				this.splitPoints = splitPoints;
			}
			public String pattern;
			public int[] splitPoints;
		}

		/**
		 * Each split point is the length of the next group taken from what remains; "09012345678"
		 * matches "^0.0" with {3, 4}, giving "090", "1234", then the rest "5678".
		 */
		public static String[] split(String text) {
			for (int i = 0; i < patterns.length; i ++) {
				SplitPattern pattern = patterns[i];
				Pattern p = Pattern.compile(pattern.pattern);
				Matcher m = p.matcher(text);
				if (m.find()) {
					ArrayList<String> strings = new ArrayList<>();
					for (int point: pattern.splitPoints) {
						// A remainder no longer than the point becomes the last group, so no empty
						// group is added; "0312" gives "03" and "12".
						if (text.length() <= point) {
							strings.add(text);
							return strings.toArray(new String[0]);
						} else {
							strings.add(text.substring(0, point));
							text = text.substring(point, text.length());
						}
					}

					strings.add(text);
					return strings.toArray(new String[0]);
				}
			}

			// With no match, including an empty string, the number is one group.
			return new String[] {text};
		}
	}
}
