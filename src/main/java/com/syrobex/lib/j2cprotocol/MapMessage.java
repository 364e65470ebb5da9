package com.syrobex.lib.j2cprotocol;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

/**
 * This message class implements a map of strings.
 */
public abstract class MapMessage extends GenericMessage {
    private static final int SEPARATOR = '='; // between map key and value

    /**
     * Retain the ordering of the keys
     */
    private List mList = Lists.newArrayList();

    /**
     * Map keys to values
     */
    private Map mMap = Maps.newHashMap();

    /**
     * Adds key/value pair to the map. If there is already a key in the map that matches, it is removed first.
     *
     * @param key   Key cannot be null
     * @param value Value may be null
     */
    public void addEntry(String key, String value) {
        // Unlike ImageInfoMessage, a later value replaces an earlier one, and the key moves to the
        // end of the order.
        if (containsKey(key)) {
            removeEntry(key);
        }
        // A null value removes the key without adding it back, so addEntry(key, null) acts as a
        // delete.
        if (value == null) {
            return;
        }

        mMap.put(key, value);
        mList.add(key);
    }

    /**
     * Removes the given key/value pair from the map.
     *
     * @param key   The key/value pair with this string key is removed.
     */
    public void removeEntry(String key) {
        if (!containsKey(key)) {
            return;
        }
        // List removal is linear in the number of keys and shifts the indexes of later keys.
        mList.remove(key);
        mMap.remove(key);
    }

    /**
     * Returns the key of the i-th key/value pair. Pairs are added to the end of the map. If a pair is removed from the
     * middle of the map, the i-th key changes.
     *
     * @param i The string index
     * @return The key of the i-th key/value pair.
     */
    public String getKey(int i) {
        return (String) mList.get(i);
    }

    /**
     * Returns the value of the key/value pair that has the given key
     *
     * @param key Key cannot be null
     * @return Value for the key
     */
    public String getValue(String key) {
        return (String) mMap.get(key);
    }

    /**
     * Tests to see whether the given key is present in the map
     *
     * @param key Key cannot be null
     * @return true if key is found
     */
    public boolean containsKey(String key) {
        return mMap.containsKey(key);
    }

    @Override
    public final void addString(String str) {
        int separatorIndex = str.indexOf(SEPARATOR);
        if (separatorIndex < 0) {
            throw new IllegalArgumentException("Illegally formatted string - expected '=' (" + str + ")");
        }

        // Same split rule as ImageInfoMessage: the first '=' divides key from value, and either
        // side may be empty.
        String key = separatorIndex > 0 ? str.substring(0, separatorIndex) : "";
        String value = separatorIndex < str.length() - 1 ? str.substring(separatorIndex + 1) : "";

        addEntry(key, value);
    }

    @Override
    public final String getString(int i) {
        String key = getKey(i);
        String value = getValue(key);

        return key + (char) SEPARATOR + value;
    }

    @Override
    public final int getNumberOfStrings() {
        return mList.size();
    }
}
