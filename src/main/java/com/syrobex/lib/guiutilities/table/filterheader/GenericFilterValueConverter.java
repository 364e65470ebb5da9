/*
 * Joins filter values into one string with a single space between them and splits a string back on
 * spaces, using the StringJoin and StringSplit helpers.
 */
package com.syrobex.lib.guiutilities.table.filterheader;

import StringUtilities.StringJoin;
import StringUtilities.StringSplit;

import java.util.List;

public class GenericFilterValueConverter implements FilterValueConverter {
    private static final String SEPARATOR = " ";

    @Override
    public List convertFromString(String values) {
        return StringSplit.split(values, SEPARATOR);
    }

    @Override
    public String convertToString(List values) {
        return StringJoin.collectionJoin(values, SEPARATOR);
    }
}
