/*
 * Builds the search fields, study and series table columns and date filters from a language and a
 * map of settings. The constructor runs three init steps, and each reads keys from the settings
 * map. Search fields come from settings SearchField1 to SearchField7 in slot order. Columns and
 * date filters come from every key that starts with a given prefix, in sorted key order. Missing
 * search fields or columns go to public handle methods that throw by default, and customizeColumn
 * lets a subclass adjust each column; the getters then read the built lists and maps.
 */
package com.syrobex.patientsearch.lib;

import StringUtilities.StringCheck;

import com.syrobex.lib.controlfile.ControlFileException;
import com.syrobex.table.lib.TableColumnProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SearchConfiguration
{
	private String mLanguage;
	private Map mSearchFields; // a Map of SearchField objects. Key is the SearchField key
	/**
	 * Holds the same fields as mSearchFields in slot order, as a list so getSearchField(int) can
	 * index them; its indices count only the fields that were configured.
	 */
	private List mSearchFieldList;
	private List mStudyColumns; // a List of TableColumnProperties objects.
	private List mSeriesColumns; // a List of TableColumnProperties objects.
	private ArrayList mDateFilters; // a List of DateFilter objects.

	/**
	 * Matches the seven keys SearchField.getKey(i) can map; slot i reads setting 'SearchField' +
	 * (i+1).
	 */
	public static final int MAX_SEARCH_FIELDS = 7;

	/**
	 * constructor for this class: this builds all the SearchField objects from the configuration and add them to a list.
	 * 
	 * @param language
	 * @param appSettings
	 * @throws ControlFileException
	 */
	public SearchConfiguration(String language, Map appSettings) throws ControlFileException
	{
		super();

		mLanguage = language;


		initSearchFields(appSettings);
		initDisplayFields(appSettings);
		initDateFilters(appSettings);
	}

	private void initSearchFields(Map appSettings) throws ControlFileException
	{
		String searchFieldParams;
		SearchField searchField;
		
		mSearchFields = new LinkedHashMap();
		for (int i = 0; i < MAX_SEARCH_FIELDS; i++)
		{
			// Slot 0 reads setting 'SearchField1'; its Label|Operator|DatabaseKey text is paired
			// with the fixed key for slot 0.
			searchFieldParams = (String)appSettings.get(SearchField.getConfigKey(i));
			if (!StringCheck.isStringEmpty(searchFieldParams))
			{
				searchField = new SearchField(SearchField.getKey(i), searchFieldParams);
			} else
			{
				// Missing or empty setting: the default handler throws, while an override that
				// returns null leaves this slot out.
				searchField = handleSearchFieldNotFound(i);
			}
			if (searchField != null)
			{
				mSearchFields.put(searchField.getKey(), searchField);
			}
		}
		mSearchFieldList = new ArrayList(mSearchFields.values());
	}
	
	private void initDisplayFields(Map appSettings) throws ControlFileException
	{
		mStudyColumns = getDisplayColumns(true, appSettings);
		mSeriesColumns = getDisplayColumns(false, appSettings);
	}

	private void initDateFilters(Map appSettings)
	{
		mDateFilters = new ArrayList();
		// Each key beginning with 'DateDisplayField' adds one filter, in sorted key order; empty
		// values are ignored, and having no filters at all is allowed.
		for (Iterator iter = getKeysStartingWith(appSettings, "DateDisplayField").iterator(); iter.hasNext();)
		{
			String key = (String)iter.next();
			String params = (String)appSettings.get(key);
			if (!StringCheck.isStringEmpty(params))
			{
				mDateFilters.add(new DateFilter(params));
			}
		}
	}

	private List getDisplayColumns(boolean forStudies, Map appSettings) throws ControlFileException
	{
		List ret = parseDisplayFieldParameters(DisplayFieldParameters.getConfigKeyPrefix(forStudies), appSettings);
		// No usable column settings were found: the default handler throws, while an override may
		// supply its own list.
		if (ret.isEmpty())
		{
			ret = handleDisplayFieldsNotFound(forStudies);
		}
		return ret;
	}

	private List parseDisplayFieldParameters(String keyPrefix, Map appSettings)
	{
		List properties = new ArrayList();
		for (Iterator iter = getKeysStartingWith(appSettings, keyPrefix).iterator(); iter.hasNext();)
		{
			String key = (String)iter.next();
			String params = (String)appSettings.get(key);
			if (!StringCheck.isStringEmpty(params))
			{
				// Each column passes through customizeColumn before it is stored.
				properties.add(customizeColumn(new DisplayFieldParameters(params)));
			}
		}
		return properties;
	}

	private List getKeysStartingWith(Map appSettings, String startString)
	{
		List keys = new ArrayList();
		Set keySet = appSettings.keySet();
		for (Iterator i = keySet.iterator(); i.hasNext();)
		{
			String key = (String)i.next();
			if (key.startsWith(startString))
			{
				keys.add(key); // this key starts with the correct base, so save it.
			}
		}
		if (keys == null)
		{
			keys = Collections.EMPTY_LIST;
		}
		// Sorting is by string, so 'StudyDisplayField10' comes before 'StudyDisplayField2'; the
		// column and filter order depends on this.
		Collections.sort(keys);
		return keys;
	}
	
	private HashMap getColumnMap(List displayFieldList)
	{
		// A LinkedHashMap keeps the column order; a repeated column key keeps its first position
		// but holds the later column's properties. A new map is built on each call.
		HashMap columnMap = new LinkedHashMap();
		for (Iterator i = displayFieldList.iterator(); i.hasNext();)
		{
			TableColumnProperties tcprop = (TableColumnProperties)i.next();
			columnMap.put(tcprop.getKey(), tcprop);
		}
		return columnMap;
	}

	public SearchField handleSearchFieldNotFound(int num) throws ControlFileException
	{
		throw new ControlFileException("Did not find configuration key '" + SearchField.getConfigKey(num) + "' for language " + mLanguage);
	}

	public List handleDisplayFieldsNotFound(boolean forStudies) throws ControlFileException
	{
		throw new ControlFileException("Did not find any display field keys (starting with " + DisplayFieldParameters.getConfigKeyPrefix(forStudies) + ")");
	}

	/**
	 * Override to customize a column.
	 */
	public TableColumnProperties customizeColumn(TableColumnProperties prop)
	{
		return prop;
	}

	public int getConfiguredFieldsCount()
	{
		return mSearchFields.size();
	}

	public SearchField getSearchField(int i)
	{
		// i counts configured fields, not slots: if slot 1 was skipped, index 1 is the field from
		// slot 2.
		return (SearchField)mSearchFieldList.get(i);
	}

	public SearchField getSearchField(String key)
	{
		return (SearchField)mSearchFields.get(key);
	}
	
	public int getStudyColumnCount()
	{
		return mStudyColumns.size();
	}
	
	public TableColumnProperties getStudyColumn(int i)
	{
		return (TableColumnProperties)mStudyColumns.get(i);
	}
	
	public int getSeriesColumnCount()
	{
		return mSeriesColumns.size();
	}
	
	public TableColumnProperties getSeriesColumn(int i)
	{
		return (TableColumnProperties)mSeriesColumns.get(i);
	}

	public int getDateFilterCount()
	{
		return mDateFilters.size();
	}

	public DateFilter getDateFilter(int i)
	{
		return (DateFilter)mDateFilters.get(i);
	}

	public String getLanguage()
	{
		return mLanguage;
	}

	public String getPatientIdLabel()
	{
		// Relies on the patient-ID field being configured; otherwise getSearchField returns null
		// here.
		return getSearchField(SearchFieldKey.PATIENT_ID).getLabel();
	}

	public String getAccessionNumberLabel()
	{
		return getSearchField(SearchFieldKey.ACCESSION_NUMBER).getLabel();
	}

	public String getRequestedProcedureIdLabel()
	{
		return getSearchField(SearchFieldKey.REQUESTED_PROCEDURE_ID).getLabel();
	}
	
	public Map getStudyDisplayFieldMap() {
		return getColumnMap(mStudyColumns);
	}
	
	public Map getSeriesDisplayFieldMap() {
		return getColumnMap(mSeriesColumns);				
	}

	public static String getPatientIdDelimiter(boolean wantsDicomPatientId) {
		// Returns one backslash character for the DICOM form and a forward slash otherwise.
		return wantsDicomPatientId ? "\\" : "/"; // no i18n
	}
	
}
