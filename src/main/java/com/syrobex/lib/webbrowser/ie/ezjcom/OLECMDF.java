/*
 * Wraps an int command-status value, as returned by IWebBrowser2.QueryStatusWB. Its six shared
 * constants hold distinct powers of two from 1 to 32, so their values can be combined with bitwise
 * OR.
 */
package com.syrobex.lib.webbrowser.ie.ezjcom;

import ezjcom.JComEnumeration;

/**
 * OLECMDF <br>
 *
 */
public class OLECMDF extends JComEnumeration{
    public static OLECMDF OLECMDF_SUPPORTED = new OLECMDF(1);
    public static OLECMDF OLECMDF_ENABLED = new OLECMDF(2);
    public static OLECMDF OLECMDF_LATCHED = new OLECMDF(4);
    public static OLECMDF OLECMDF_NINCHED = new OLECMDF(8);
    public static OLECMDF OLECMDF_INVISIBLE = new OLECMDF(16);
    public static OLECMDF OLECMDF_DEFHIDEONCTXTMENU = new OLECMDF(32);

  /**
   * OLECMDF constructor <br>
   * @param value enumeration value 
   * 
   */
    public OLECMDF(int value) {
        __Ezj_value = value;
    }

    public boolean equals (Object o) {
        // Two wrappers are equal only when their whole int values match, so a combined value never
        // equals a single-flag constant.
        return ((o instanceof OLECMDF)
             && (o != null)
             && (((OLECMDF)o).getEnumeratedIntValue() == this.__Ezj_value));
    }

  /**
   * Helper method to returns enum object containing value specified <br>
   * @param value 
   * 
   */
    public static OLECMDF intToEnumeratedValue(int value) {
        // Only an exact single-flag value maps to a shared constant. A combined value such as 3 (1
        // | 2) falls to the default and becomes a new OLECMDF(3), which equals neither
        // OLECMDF_SUPPORTED nor OLECMDF_ENABLED, so test bits on getEnumeratedIntValue instead.
        switch (value) {
            case 1:
                return OLECMDF_SUPPORTED;
            case 2:
                return OLECMDF_ENABLED;
            case 4:
                return OLECMDF_LATCHED;
            case 8:
                return OLECMDF_NINCHED;
            case 16:
                return OLECMDF_INVISIBLE;
            case 32:
                return OLECMDF_DEFHIDEONCTXTMENU;
            default:
                return new OLECMDF(value);
        }
    }
}
