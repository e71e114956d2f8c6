/*
 * Shortens full English weekday and month names to their three-letter forms, matching
 * case-insensitively.
 */
package com.jaldenex.util;

public class DateTimeUtils {
	public static String get3LetterWeekday(String weekday) {
		// Any other input, including an already short "Mon", comes back unchanged; "MONDAY"
		// returns "Mon". A null argument throws.
		if (weekday.equalsIgnoreCase("monday")) {
			weekday = "Mon";
		} else if (weekday.equalsIgnoreCase("tuesday")) {
			weekday = "Tue";
		} else if (weekday.equalsIgnoreCase("wednesday")) {
			weekday = "Wed";
		} else if (weekday.equalsIgnoreCase("thursday")) {
			weekday = "Thu";
		} else if (weekday.equalsIgnoreCase("friday")) {
			weekday = "Fri";
		} else if (weekday.equalsIgnoreCase("saturday")) {
			weekday = "Sat";
		} else if (weekday.equalsIgnoreCase("sunday")) {
			weekday = "Sun";
		}

		return weekday;
	}

	public static String get3LetterMonth(String month) {
		// Months work the same way: "JUNE" gives "Jun" and "MAY" gives "May". Unmatched text, such
		// as a number, is returned as is.
		if (month.equalsIgnoreCase("january")) {
			month = "Jan";
		} else if (month.equalsIgnoreCase("february")) {
			month = "Feb";
		} else if (month.equalsIgnoreCase("march")) {
			month = "Mar";
		} else if (month.equalsIgnoreCase("april")) {
			month = "Apr";
		} else if (month.equalsIgnoreCase("may")) {
			month = "May";
		} else if (month.equalsIgnoreCase("june")) {
			month = "Jun";
		} else if (month.equalsIgnoreCase("july")) {
			month = "Jul";
		} else if (month.equalsIgnoreCase("august")) {
			month = "Aug";
		} else if (month.equalsIgnoreCase("september")) {
			month = "Sep";
		} else if (month.equalsIgnoreCase("october")) {
			month = "Oct";
		} else if (month.equalsIgnoreCase("november")) {
			month = "Nov";
		} else if (month.equalsIgnoreCase("december")) {
			month = "Dec";
		}

		return month;
	}
}
