/*
 * Holds a long value with an enum constant naming its unit, both fixed at construction and
 * returned unchanged through the UnitValue accessors.
 */
package com.syrobex.lib.logging;

import com.syrobex.core.eventrecording.lib.UnitValue;

public class UnitValueImpl implements UnitValue {

    /*
     * Data Members.
     */

    private final long mValue;
    /**
     * The raw Enum type lets a constant of any enum serve as the unit.
     */
    private final Enum mUnit;

    /*
     * Initializers.
     */

    public UnitValueImpl(final long value, final Enum unit) {
        mValue = value;
        mUnit = unit;
    }

    /*
     * Implementation of UnitValue.
     */

    public long getValue() {
        return mValue;
    }

    public Enum getUnit() {
        return mUnit;
    }
}
