package com.syrobex.patientsearch.lib;

import StringUtilities.StringSplit;

import com.syrobex.table.lib.TableColumnProperties;

import java.util.List;

public class DisplayFieldParameters extends TableColumnProperties
{
	public static final String STUDY_DISPLAY_FIELD_KEY = "StudyDisplayField";
	public static final String SERIES_DISPLAY_FIELD_KEY = "SeriesDisplayField";

	public DisplayFieldParameters(String newKey, int newWidth, String newLabel)
	{
		// The superclass takes label, width, key: the reverse of this constructor's key-first
		// order.
		super(newLabel, newWidth, newKey);
	}

	/**
	 * This constructor will parse the passed string and create the corresponding classes for its different fields: they
	 * should be separable by the character '|' and ordered as showed: <BR>
	 * Key|Width|Label
	 * 
	 * @param newString
	 *            : the string to parse and create the display field parameters from.
	 */
	public DisplayFieldParameters(String newString)
	{
		List list = null;
		
		list = StringSplit.split(newString, "|", false);

		if (list != null && list.size() > 0)
		{
			// Input is read as Label|Width|Key, in that order; Integer.parseInt throws
			// NumberFormatException on a non-numeric width.
			String label = ((String)list.get(0)).replace('%', '#');
			int width = Integer.parseInt((String)list.get(1));
			setProperties((String)list.get(2), width, label);
		}
	}

	/**
	 * The config key prefix used to find study (true) or series (false) column entries.
	 */
	public static String getConfigKeyPrefix(boolean study)
	{
		return study ? STUDY_DISPLAY_FIELD_KEY : SERIES_DISPLAY_FIELD_KEY;
	}
}
