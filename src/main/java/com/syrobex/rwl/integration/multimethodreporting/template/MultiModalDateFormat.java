package com.syrobex.rwl.integration.multimethodreporting.template;

import com.google.common.collect.Sets;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Responsible for all the patterns type and convert from date.
 *
 */
public class MultiModalDateFormat {
	
	/**
	 * Map of the date enumeration and the date format.
	 */
	static Map mNameToDateFormat = new HashMap();
	
	/**
	 * Provides the ordinal suffix ("st", "nd", "rd" or "th") of the day of month of the provided date.
	 * @param date the date to interpret.
	 * @return the ordinal suffix of the day of month.
	 */
	public static String getDateTermination(Date date) {
		// Days not listed, including 11, 12 and 13, fall through to "th"; for example 22 gives
		// "nd" and 12 gives "th".
		Map termToDayInt = new HashMap();
		termToDayInt.put("st", Sets.newHashSet(new Integer[] {1, 21, 31}));
		termToDayInt.put("nd", Sets.newHashSet(new Integer[] {2, 22}));
		termToDayInt.put("rd", Sets.newHashSet(new Integer[] {3, 23}));
		// Uses the default time zone, so the day of month depends on the local zone.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		
		String dateTermination = null;
		Iterator it = termToDayInt.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			int day = cal.get(Calendar.DATE);
			if (((Set) entry.getValue()).contains(day)) {
				dateTermination = (String) entry.getKey(); 
				break;
			}
		}

		if (dateTermination == null) {
			dateTermination = "th";
		}
		return dateTermination;
	}
	
	/**
	 * Formats the provided date to the provided pattern.
	 * @param pattern the pattern to format the provided date to.
	 * @param date the date to format.
	 * @return the formatted date to the provided pattern.
	 */
	private static String format(String pattern, Date date) {
		// A new SimpleDateFormat per call because the class is not thread-safe.
		return new SimpleDateFormat(pattern).format(date);
	} 

	/**
	 * Applies a specific date format.
	 */
	public interface DateFormatter {

		/**
		 * Formats the date.
		 *
		 * @param date
		 *            the date to be format
		 * @return the formatted date string
		 */
		public String format(Date date);
	}

	/**
	 * The date formats, registered by name in mNameToDateFormat.
	 */
	public enum DateFormat {
		DEFAULT("MM/dd/yyyy");

		private final String mPattern;

		private DateFormat(String pattern) {
			mPattern = pattern;
		}

		public DateFormatter getDateFormatter() {
			return new DateFormatter() {
				public String format(Date date) {
					return MultiModalDateFormat.format(mPattern, date);
				}
			};
		}
	}

	static {
		for (DateFormat dateFormat : DateFormat.values()) {
			mNameToDateFormat.put(dateFormat.name(), dateFormat);
		}
	}
}
