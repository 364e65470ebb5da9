/*
 * Wraps an int as a typed option for IWebBrowser2.ExecWB. It offers four shared constants for the
 * values 0 to 3, compares by value and has a lookup that reuses the constants.
 */
package com.syrobex.lib.webbrowser.ie.ezjcom;

import ezjcom.JComEnumeration;

/**
 * OLECMDEXECOPT <br>
 *
 */
public class OLECMDEXECOPT extends JComEnumeration{
    public static OLECMDEXECOPT OLECMDEXECOPT_DODEFAULT = new OLECMDEXECOPT(0);
    public static OLECMDEXECOPT OLECMDEXECOPT_PROMPTUSER = new OLECMDEXECOPT(1);
    public static OLECMDEXECOPT OLECMDEXECOPT_DONTPROMPTUSER = new OLECMDEXECOPT(2);
    public static OLECMDEXECOPT OLECMDEXECOPT_SHOWHELP = new OLECMDEXECOPT(3);

  /**
   * OLECMDEXECOPT constructor <br>
   * @param value enumeration value 
   * 
   */
    public OLECMDEXECOPT(int value) {
        __Ezj_value = value;
    }

    public boolean equals (Object o) {
        // Equality goes by int value, not identity: new
        // OLECMDEXECOPT(2).equals(OLECMDEXECOPT_DONTPROMPTUSER) is true even though the two are
        // different objects.
        return ((o instanceof OLECMDEXECOPT)
             && (o != null)
             && (((OLECMDEXECOPT)o).getEnumeratedIntValue() == this.__Ezj_value));
    }

  /**
   * Helper method to returns enum object containing value specified <br>
   * @param value 
   * 
   */
    public static OLECMDEXECOPT intToEnumeratedValue(int value) {
        // Values 0 to 3 return the shared constants. Any other value, for example 7, gets a fresh
        // wrapper on every call, so compare results with equals rather than ==.
        switch (value) {
            case 0:
                return OLECMDEXECOPT_DODEFAULT;
            case 1:
                return OLECMDEXECOPT_PROMPTUSER;
            case 2:
                return OLECMDEXECOPT_DONTPROMPTUSER;
            case 3:
                return OLECMDEXECOPT_SHOWHELP;
            default:
                return new OLECMDEXECOPT(value);
        }
    }
}
