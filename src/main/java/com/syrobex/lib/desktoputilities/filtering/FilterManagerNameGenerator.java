package com.syrobex.lib.desktoputilities.filtering;

import StringUtilities.StringCheck;

import com.syrobex.lib.guiutilities.table.filterheader.ColumnFilterValueConverter;
import com.syrobex.lib.guiutilities.table.filtering.ColumnFilterDefinition;

import java.util.Set;

/**
 * Names a filter from its column values joined by "-", trimmed to the maximum key suffix length
 * and made unique.
 */
public class FilterManagerNameGenerator implements FilterNameGenerator
{
	private static final String SEPARATOR = "-";

	private final FilterManager mFilterManager;
	private final ColumnFilterValueConverter mFilterValueConverter;

	public FilterManagerNameGenerator(FilterManager pFilterManager, ColumnFilterValueConverter pValueConverter)
	{
		mFilterManager = pFilterManager;
		mFilterValueConverter = pValueConverter;
	}

	/** {@inheritDoc} */
	@Override
	public String generateFilterName(Set<ColumnFilterDefinition> pColumnFilterDefinitions)
	{
		String name = "";

		for (ColumnFilterDefinition columnFilterDefinition : pColumnFilterDefinitions)
		{
			String columnValue = mFilterValueConverter.getConverter(columnFilterDefinition.getColumn()).convertToString(
					columnFilterDefinition.getFilterValues());

			// Blank column values are skipped, so no empty segments such as "a--b" appear.
			if (!StringCheck.isStringBlank(columnValue))
			{
				name += (columnValue + SEPARATOR); // concatenates all columns values with separator
			}
		}

		if (name.endsWith(SEPARATOR))
		{
			// Removes the trailing separator, so "CT-Today-" becomes "CT-Today".
			name = name.substring(0, name.length() - 1); // get rid of the last separator
		}

		return generateUniqueFilterSuffixName(mFilterManager, name);
	}

	/**
	 * Reduces a filter suffix name to a valid name. A valid filter suffix name is trimmed and is equal to or shorter than
	 * pMaxLength characters. The string is reduced at the last separator location.
	 *
	 * @param pName the preferred unique filter suffix name to create
	 * @param pMaxLength the maximum length of the returned name
	 * @return a trimmed filter suffix name no longer than the maximum length but may be reduced a lot
	 */
	public static String reduceToValidFilterSuffixName(String pName, int pMaxLength)
	{
		if (StringCheck.isStringBlank(pName))
		{
			return "";
		}

		String name = pName.trim();

		// Whole trailing segments are removed first; with max 5, "CT-Today-Mine" shortens to
		// "CT-Today" and then "CT", but a single long segment is cut at max length.
		while (name.length() > pMaxLength)
		{
			int sepPos = name.lastIndexOf(SEPARATOR);

			if (sepPos != -1)
			{
				name = name.substring(0, sepPos); // last column (and separator) is removed
			}
			else
			{
				name = name.substring(0, pMaxLength);
			}
		}

		return name;
	}

	/**
	 * @param pFilterManager filter manager containing the list of valid filters
	 * @param pFilterName valid filter name / already trimmed
	 * @return {@code true} if filter name already exists, {@code false} otherwise
	 */
	public static boolean filterNameExists(FilterManager pFilterManager, String pFilterName)
	{
		// Exact, case-sensitive name comparison.
		for (TableFilterDefinition filter : pFilterManager.getAllFilters())
		{
			if (filter.getName().equals(pFilterName))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Generates a unique filter suffix name. The suffix is first reduced (resized) to a valid filter suffix name, then while the name is already
	 * used a tail " [" + id + "]" is appended, where the id counts up starting from 2.
	 */
	public static String generateUniqueFilterSuffixName(FilterManager pFilterManager, String pPreferredName)
	{
		// Suffixes start at 2, so the second "CT" becomes "CT [2]".
		int finalId = 2;
		String fixedNewName = reduceToValidFilterSuffixName(pPreferredName, TableFilterPreferenceUtils.getMaxFilterKeySuffixLength());

		while (filterNameExists(pFilterManager, fixedNewName))
		{
			String tail = " [" + finalId + "]";
			// The base is shortened by the tail length so base and tail together stay within the
			// maximum.
			fixedNewName = reduceToValidFilterSuffixName(pPreferredName, TableFilterPreferenceUtils.getMaxFilterKeySuffixLength() - tail.length()) + tail;

			finalId++;
		}

		return fixedNewName;
	}
}
