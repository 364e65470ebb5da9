/*
 * Header value for a filterable column: the displayed title plus an unmodifiable copy of its
 * filter values. Both must be non-null, and toString returns only the title.
 */
package com.syrobex.lib.guiutilities.table.filterheader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FilterHeaderValue {

    private final String mHeaderTitle;
    private final List mFilterValues;

    public FilterHeaderValue() {
        this("", Collections.EMPTY_LIST);
    }

    public FilterHeaderValue(String headerTitle, List filterValues) {
        if (headerTitle == null) {
            throw new NullPointerException("headerTitle cannot be null.");
        }
        if (filterValues == null) {
            throw new NullPointerException("filterValues cannot be null.");
        }
        mHeaderTitle = headerTitle;
        // Copied, so later changes to the caller's list do not reach the header value.
        mFilterValues = Collections.unmodifiableList(new ArrayList(filterValues));
    }

    public List getFilterValues() {
        return mFilterValues;
    }

    public String getHeaderTitle() {
        return mHeaderTitle;
    }

    @Override
    public String toString() {
        return mHeaderTitle;
    }
}
