package com.syrobex.datamodels.dicom;

import DataStructures.CollectionUtilities;

import StringUtilities.StringTrim;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * Series details is an immutable class designed to contain the key to value maps
 * that give rise to particular series types.
 */
public class SeriesDetails {

    /** An instance of SeriesDetails used to specify that a particular series type does not exist */
    public static final SeriesDetails NON_EXISTENT = new SeriesDetails(Collections.emptyMap());

    /**
     * Never null: create always passes a map, so the null checks in equals and hashCode never take
     * the null branch.
     */
    private final Map mDetails;

    /**
     * Initializes the contents of a series details object.
     * 
     * @note This constructor is private; use {@link #create(Map)} so the input map is checked first.
     */
    private SeriesDetails(Map details) {
        mDetails = CollectionUtilities.finalMap(details);
    }
    
    /**
     * Gets the unmodifiable map of dicom element keys and values known
     * to return the associated series type.
     * 
     * @return the immutable details
     */
    public Map getDetails() {
        return mDetails;
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mDetails == null) ? 0 : mDetails.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) { return true; }
        if (obj == null) { return false; }
        if (getClass() != obj.getClass()) {
            return false;
        }
        SeriesDetails other = (SeriesDetails) obj;
        if (mDetails == null) {
            if (other.mDetails != null) { return false; }
        } else if (!mDetails.equals(other.mDetails)) { return false; }
        return true;
    }


    
    /**
     * Keys and values lose trailing spaces before storage, so "Key " and "Key" collide and raise
     * CorruptedSeriesDetailMap instead of one silently overwriting the other.
     */
    public static SeriesDetails create(Map keysToValues) throws CorruptedSeriesDetailMap {
        Map formattedMap = Maps.newHashMapWithExpectedSize(keysToValues.size());
        for (Iterator i = keysToValues.keySet().iterator(); i.hasNext();) {
            // Every key must be a String; any other type fails with ClassCastException.
            String key = (String) i.next();
            if (key == null) { throw new CorruptedSeriesDetailMap("Key values can not be null"); }
            String formattedKey = trimTrailing(key);
            // Values must be Strings or null; null is stored as the empty string below.
            String formattedValue = trimTrailing((String)keysToValues.get(key));
            if (formattedMap.containsKey(formattedKey)) {
                throw new CorruptedSeriesDetailMap(
                        "Key name [" + 
                        key +
                        "] with value " +
                        keysToValues.get(key) +
                        " conflicts with key [" + 
                        formattedKey +
                        "] with value " +
                        formattedMap.get(formattedKey));
            }
            // It is legal for values to be null in the series map
            formattedValue = formattedValue == null ? "" : formattedValue;
            formattedMap.put(formattedKey, formattedValue);
        }
        return new SeriesDetails(formattedMap);
    }    

    /**
     * Trims trailing spaces from string values.
     * 
     * @return the string trimmed of trailing spaces, or null if the input is null.
     */
    private static String trimTrailing(String input) {
        // Only spaces are trimmed, and only at the end; leading spaces are kept.
        return input == null ? null : StringTrim.trimTrailingChar(input, " ", false);
    }    
}
