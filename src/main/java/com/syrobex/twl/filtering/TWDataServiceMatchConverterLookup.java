/*
 * Adapts MatchConverterLookup for the worklist: only the username given at construction is
 * supplied, while order status and study-date property name always come back null.
 */
package com.syrobex.twl.filtering;

import com.syrobex.lib.guiutilities.table.filtering.MatchConverterLookup;

public class TWDataServiceMatchConverterLookup implements MatchConverterLookup {
    private final String mUserName;

    public TWDataServiceMatchConverterLookup(String userName) {
        mUserName = userName;
    }

    @Override
    public String getUsername() {
        return mUserName;
    }

    @Override
    public String getOrderStatus(String itemId) {
        return null;
    }

    @Override
    public String getStudyDatePropertyName() {
        return null;
    }
}
