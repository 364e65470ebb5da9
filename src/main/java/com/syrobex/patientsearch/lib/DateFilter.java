/*
 * Parses one configured date-filter string of the form Label|Value, keeping the label with each
 * '%' turned into '#' and the value unchanged.
 */
package com.syrobex.patientsearch.lib;

import StringUtilities.StringSplit;

import java.util.List;

public class DateFilter
{
	private String mValue;
	private String mLabel;

	public DateFilter(String newString)
	{
		List list = StringSplit.split(newString, "|", false);
		if (list != null && list.size() > 0)
		{
			mLabel = ((String)list.get(0)).replace('%', '#');
			mValue = (String)list.get(1);
		}
	}

	public String getValue()
	{
		return mValue;
	}

	public String getLabel()
	{
		return mLabel;
	}
}
