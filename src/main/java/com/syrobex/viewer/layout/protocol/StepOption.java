package com.syrobex.viewer.layout.protocol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Options a layout protocol step can carry. Values are persisted by name through lookup.
 */
public enum StepOption {
    MAMMOGRAPHY_CAD,
    QUARTER_MAGNIFICATION,
    CHEST_WALL,
    SINGLE_MONITOR;

    /**
     * @return the option with this constant name, or null for any other string
     */
    public static StepOption lookup(String str) {
        for (StepOption value : values()) {
            // A null or unknown string matches no constant, since equals is called on the
            // constant's name.
            if (value.name().equals(str)) {
                return value;
            }
        }
        return null;
    }

    /** @return the names of the options, in their order */
    public static List getNames(Collection options) {
        List names = new ArrayList();
        for (Iterator it = options.iterator(); it.hasNext();) {
            // Every element must be a StepOption; a null element throws NullPointerException here.
            names.add(((StepOption) it.next()).name());
        }
        return names;
    }

    /**
     * @return false if the set holds an option that could not be read (null)
     */
    public static boolean isSupported(Set options) {
        // The set must allow contains(null); a TreeSet in natural order throws
        // NullPointerException instead.
        return !options.contains(null);
    }
}
