/*
 * Wraps ready-state integers 0 through 4 as COM enumeration values, with lookup by integer and
 * equality by integer value.
 */
package com.syrobex.lib.webbrowser.ie.ezjcom;

import ezjcom.JComEnumeration;

public class tagREADYSTATE extends JComEnumeration {
	
	public static tagREADYSTATE READYSTATE_UNINITIALIZED = new tagREADYSTATE(0);
	public static tagREADYSTATE READYSTATE_LOADING = new tagREADYSTATE(1);
	public static tagREADYSTATE READYSTATE_LOADED = new tagREADYSTATE(2);
	public static tagREADYSTATE READYSTATE_INTERACTIVE = new tagREADYSTATE(3);
	public static tagREADYSTATE READYSTATE_COMPLETE = new tagREADYSTATE(4);
	
	public tagREADYSTATE(int nValue) {
		__Ezj_value = nValue;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof tagREADYSTATE && o != null) {
			return ((tagREADYSTATE)o).getEnumeratedIntValue() == __Ezj_value;
		}
		return false;
	}
	
	/**
	 * Returns the shared constant for 0 to 4, so 4 gives READYSTATE_COMPLETE. Any other value,
	 * such as 7, gets a new instance on each call, which is equal to others by equals but not by
	 * ==.
	 */
	public static tagREADYSTATE intToEnumeratedValue(int nValue) {
		switch(nValue) {
			case 0 : return READYSTATE_UNINITIALIZED;
			case 1 : return READYSTATE_LOADING;
			case 2 : return READYSTATE_LOADED;
			case 3 : return READYSTATE_INTERACTIVE;
			case 4 : return READYSTATE_COMPLETE;
		}		
		return new tagREADYSTATE(nValue);
	}
}
