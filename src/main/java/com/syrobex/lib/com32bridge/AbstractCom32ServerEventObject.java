/*
 * Holds the CoClass ID and event interface ID for an event handler, while subclasses supply the
 * method definition that routes incoming events to their callbacks.
 */
package com.syrobex.lib.com32bridge;

public abstract class AbstractCom32ServerEventObject implements
		Com32EventMethodDefinitionProvider {

	private final String mCoClassIid;
	private final String mEventIid;

	public AbstractCom32ServerEventObject(String coClassIid, String eventIid) {

		mCoClassIid = coClassIid;
		mEventIid = eventIid;
	}

	public String getCoClassIid() {
		return mCoClassIid;
	}

	public String getEventIid() {
		return mEventIid;
	}
}
