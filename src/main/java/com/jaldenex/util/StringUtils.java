/*
 * String helpers: wrap text in a minimal HTML page, and join a list with a separator.
 */
package com.jaldenex.util;

import java.util.ArrayList;

public class StringUtils {
	public static String stringToHtml(String in) {
		if (in == null) {
			return "";
		}
		// The input is inserted without escaping, so any markup in it is kept.
		String htmlText = "<!DOCTYPE html>" + 
				"<html>" +
				"<head>" +
				"<title>Page Title</title>" +
				"</head>" +
				"<body>" +
				in +
				"</body>" +
				"</html>";

		return htmlText;
	}

	public static String stringArrayListToString(ArrayList<String> in, String splitter) {
		if (in == null) {
			return "";
		}

		if (splitter == null) {
			splitter = "";
		}

		String allString = "";
		int length = in.size();
		// Adds the splitter after every item but the last: ["a","b","c"] with "," gives "a,b,c",
		// and an empty list gives "".
		for (int i = 0; i<length - 1; i++) {
			allString += in.get(i) + splitter;
		}

		if (length > 0) {
			allString += in.get(length - 1);
		}

		return allString;
	}
}
