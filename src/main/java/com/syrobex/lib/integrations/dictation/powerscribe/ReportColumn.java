/*
 * Lists report column IDs as enum constants with numeric values. Five of them are wrapped in
 * TypeBinding objects and gathered in the immutable COLUMN_IDS set. A number is resolved back to
 * its constant through a static map filled once at class load.
 */
package com.syrobex.lib.integrations.dictation.powerscribe;

import com.google.common.collect.ImmutableSet;
import com.syrobex.rwl.util.typebinding.TypeBinding;
import com.syrobex.rwl.util.typebinding.TypeBindingImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public enum ReportColumn {

    IS_ADDENDUM(1),
    PON(2),
    MRN(3),
    PATIENT_NAME(4),
    DOB(5),
    AUTHOR(6),
    PRIORITY(7),
    STATE(8),
    DICTATION(9),
    EXAM(10),
    WORK_TYPE(11),
    EDITOR(12),
    SIGNATOR(13),
    AUTHOR_ID(14),
    STAFF_ID(16), // ID 15 is not used
    EDITOR_ID(21),
    SIGNATOR_ID(22),
    RIS(23);

    /**
     * Each binding wraps one constant. These initializers run after every constant is built, so
     * none of them sees null.
     */
    public static TypeBinding PON_PARAMETER_ID = new TypeBindingImpl(PON);
    public static TypeBinding MRN_PARAMETER_ID = new TypeBindingImpl(MRN);
    public static TypeBinding STATE_PARAMETER_ID = new TypeBindingImpl(STATE);
    public static TypeBinding SIGNATOR_ID_PARAMETER_ID = new TypeBindingImpl(SIGNATOR_ID);
    public static TypeBinding IS_ADDENDUM_PARAMETER_ID = new TypeBindingImpl(IS_ADDENDUM);

    /**
     * Holds exactly the five bindings declared above.
     */
    public static Set COLUMN_IDS = ImmutableSet.builder().add(
        PON_PARAMETER_ID,
        MRN_PARAMETER_ID,
        STATE_PARAMETER_ID,
        SIGNATOR_ID_PARAMETER_ID,
        IS_ADDENDUM_PARAMETER_ID
    ).build();

    private int mValue;

    ReportColumn(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Keyed by the boxed int values, not by strings. It is declared before the static block so
     * that it exists when the block fills it; an enum constructor cannot touch static fields, so
     * the map cannot be filled there.
     */
    private static final Map stringToEnum = new HashMap<>();

    static { // Map each value to its enum constant
        for (ReportColumn column : values()) {
            stringToEnum.put(column.getValue(), column);
        }
    }

    /**
     * Returns null for numbers with no constant, such as 15 or 17 to 20, and for null.
     */
    public static ReportColumn fromSymbol(Integer val) {
        return (ReportColumn) stringToEnum.get(val);
    }
}
