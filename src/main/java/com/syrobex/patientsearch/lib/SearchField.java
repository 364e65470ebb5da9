package com.syrobex.patientsearch.lib;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class SearchField implements Serializable
{
	/* prefix for all config keys for the search fields */
	public static final String CONFIG_KEY_PREFIX = "SearchField";
	
    /**
     * Order matters: index i pairs with config key "SearchField" + (i+1) and with the
     * preferred-index results.
     */
    private static final List mKeys = Arrays.asList(new String[] { 
		SearchFieldKey.PATIENT_ID,
		SearchFieldKey.PATIENT_NAME,
		SearchFieldKey.ACCESSION_NUMBER,
		SearchFieldKey.REFERRING_PHYSICIAN,
		SearchFieldKey.STUDY_DESCRIPTION,
		SearchFieldKey.SERIES_DESCRIPTION,
		SearchFieldKey.REQUESTED_PROCEDURE_ID
	});
    
	/**
	 * The keys for which isIndexed() returns true.
	 */
	private static final List INDEXED_KEYS = Arrays.asList(new String[] { 
			SearchFieldKey.ACCESSION_NUMBER,
			SearchFieldKey.PATIENT_NAME,
			SearchFieldKey.PATIENT_ID
		});
  
	private String mKey;
	private String mDatabaseKey;
	private String mOperator;
	private String mLabel;

	private SearchField() {	
	}
	
	/**
	 * Construct a search field from property values.
	 */
	public SearchField(String key, String label, String operator, String databaseKey)
	{
		mKey = key;
		mLabel = label;
		mDatabaseKey = databaseKey;
		setOperator(operator);	
	}
	
	/**
	 * This constructor will parse the passed string and create the corresponding classes for its different fields: they
	 * should be separable by the character '|' and ordered as showed:<BR>
	 * Label|Operator|DatabaseKey
	 * 
	 * @param key
	 *            the key for this query field
	 * @param formattedString
	 *            the string to parse and create a SearchField from. 
	 */
	public SearchField(String key, String formattedString)
	{
		mKey = key;
		
		// split drops trailing empty strings, so "Label|C|" leaves two items and get(2) throws
		// IndexOutOfBoundsException.
		List list = Arrays.asList(formattedString.split("\\|"));
		
		if (list != null && list.size() > 0)
		{
			mLabel = ((String)list.get(0)).replace('%', '#');
			setOperator((String)list.get(1));
			mDatabaseKey = (String)list.get(2);
		}
	}

	public String getKey()
	{
		return mKey;		
	}
	

	/** Get the database field key searched by this query field. */
	public String getDatabaseKey()
	{
		return mDatabaseKey;
	}

	private void setOperator(String newOperator)
	{
		// Only "C" and "B" are accepted; EQUALS cannot be set from here, and null throws
		// NullPointerException.
		if (newOperator.equals("C")) {
			mOperator = SearchFieldOperator.CONTAINS;
		} else if (newOperator.equals("B")) {
			mOperator = SearchFieldOperator.BEGINS_WITH;
		} else {
			throw new IllegalArgumentException("Bad search field operator: must be 'C' or 'B'");
		}
	}

  	public String getOperator()
	{
		return mOperator;
	}

	public String getLabel()
	{
		return mLabel;
	}

	public boolean isIndexed() {
    	return INDEXED_KEYS.contains(mKey);		
	}
	
	/* config keys are *1*-based */
	public static String getConfigKey(int i)
	{
		// Example: index 0 gives "SearchField1".
		return CONFIG_KEY_PREFIX + (i+1);
	}
	
	public static final String getKey(int i)
	{
		return (String)mKeys.get(i);		
	}

	/**
	 * Defaults to patientId and patientName; an unknown or null preference keeps its default.
	 */
	public static String[] getPreferredSearchFieldKeys(String preferredSearchKey1, String preferredSearchKey2) {
		String[] keys = new String[2];
		keys[0] = SearchFieldKey.PATIENT_ID;
		keys[1] = SearchFieldKey.PATIENT_NAME;
		if (mKeys.contains(preferredSearchKey1)) {
			keys[0] = preferredSearchKey1;
		}
		if (mKeys.contains(preferredSearchKey2)) {
			keys[1] = preferredSearchKey2;
		}
		return keys;
	}

	public static int[] getPreferredSearchFieldIndices(String preferredSearchKey1, String preferredSearchKey2) {
		String[] keys = getPreferredSearchFieldKeys(preferredSearchKey1, preferredSearchKey2);		
		int[] indices = new int[2];
		// The results are always valid, because each key is either a default or a member of mKeys.
		indices[0] = mKeys.indexOf(keys[0]);
		indices[1] = mKeys.indexOf(keys[1]);
		return indices;
	}
}
