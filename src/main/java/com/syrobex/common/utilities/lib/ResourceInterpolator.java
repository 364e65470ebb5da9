package com.syrobex.common.utilities.lib;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the numbered placeholders {0}, {1}... of a resource, such as an SQL script, with the
 * values set in order. Quotes and braces other than placeholders are left as they are.
 */
public class ResourceInterpolator {

    private String mResource;
    private final List<Object> mValues = new ArrayList<>();

    @Inject
    public ResourceInterpolator() {
    }

    public ResourceInterpolator forResource(final String resource) {
        mResource = Preconditions.checkNotNull(resource);
        // Clears the values of any earlier resource, so the same instance can be reused for
        // another resource without old values filling its placeholders.
        mValues.clear();
        return this;
    }

    /**
     * Sets the values of the next placeholders.
     */
    public ResourceInterpolator set(final Object... values) {
        // Appends to the values already set, so set("a").set("b") fills {0} with "a" and {1} with
        // "b".
        for (final Object value : values) {
            mValues.add(value);
        }
        return this;
    }

    public String format() {
        Preconditions.checkState(mResource != null, "No resource to interpolate");
        String result = mResource;
        for (int index = 0; index < mValues.size(); index++) {
            // Plain text replacement of every occurrence, not a regex; a null value becomes
            // "null". Placeholders with no value stay as written: "{0}-{1}" with only "a" set
            // gives "a-{1}".
            result = result.replace("{" + index + "}", String.valueOf(mValues.get(index)));
        }
        return result;
    }
}
