/*
 * Holds a name paired with an object of any type, both set once in the constructor and returned as
 * given through the NamedValue accessors.
 */
package com.syrobex.lib.logging;

import com.syrobex.core.eventrecording.lib.NamedValue;

public class NamedValueImpl implements NamedValue {

    /*
     * Data Members.
     */

    private final String mName;
    /**
     * Typed as Object with no checks, so any value, including null, is stored.
     */
    private final Object mValue;

    /*
     * Initializers.
     */

    public NamedValueImpl(final String name, final Object value) {
        mName = name;
        mValue = value;
    }

    /*
     * Implementation of NamedValue.
     */

    public String getName() {
        return mName;
    }

    public Object getValue() {
        return mValue;
    }
}
