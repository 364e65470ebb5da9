/*
 * Stores a name and value fixed at construction and returns them unchanged through the NamedValue
 * getters.
 */
package com.syrobex.core.eventrecording.lib;

import com.syrobex.core.eventrecording.lib.NamedValue;

/**
 * Immutable name and value pair; either may be null.
 */
public class NamedValueImpl<T> implements NamedValue<T> {

    private final String mName;
    private final T mValue;

    /**
     * Package-private, so only code in this package can create instances; nulls pass through
     * unchecked.
     */
    NamedValueImpl(final String name, final T value) {
        mName = name;
        mValue = value;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public T getValue() {
        return mValue;
    }

}
