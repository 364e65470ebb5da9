/*
 * Java proxy for the COM interface _Connector, where each native method forwards to the bound COM
 * object through the JDPPlugin library. An instance can be used only after __JComLoad has bound
 * it. Connector does this during its initialization, and _ezjcomCoerceObject does it for any
 * JComObject. The private constructors keep callers from creating an unbound proxy.
 */
package com.syrobex.rwl.integration.powerscribe.ezjcom;

import ezjcom.JComException;
import ezjcom.JComObject;

import java.lang.ref.Reference;

public class _Connector extends JComObject
{
	public native boolean getDebugMessages() throws JComException;
	public native void setDebugMessages(boolean pVal) throws JComException;
	public native boolean getDebugIsOn() throws JComException;
	public native void setDebugIsOn(boolean pVal) throws JComException;
	public native boolean getDebugToLogFile() throws JComException;
	public native void setDebugToLogFile(boolean pVal) throws JComException;
	public native byte[] EncryptData(String DataStr, String InitialKey) throws JComException;
	public native String DecryptData(byte[] ScrambledData, String InitialKey) throws JComException;
	public native String GetDLLVersion() throws JComException;
	public native short WriteXML(String[] XMLTagNamesArray, String[] XMLTagValuesArray, short[] XMLTagTypesArray, String[] XMLGroupTagNames1Array, String[] XMLGroupTagNames2Array, String[] XMLGroupTagNames3Array, String[] XMLGroupTagNames4Array, String[] XMLGroupTagNames5Array, String[] XMLGroupTagNames6Array, String[] XMLGroupTagNames7Array, String[] XMLGroupTagNames8Array, String[] XMLGroupTagNames9Array, String[] XMLGroupTagNames10Array, String[] XMLGroupTagNames11Array, String[] XMLGroupTagNames12Array) throws JComException;
	public native boolean WriteToLog(String[] LogFullPathFilenameArray, String[] LogStringArray) throws JComException;

	private _Connector() {}
	/**
	 * Binds with false, unlike Connector, which passes true. A failed bind is reported as a
	 * ClassCastException, the same as a failed cast.
	 */
	private _Connector(JComObject o) throws JComException {
		if (!__JComLoad(o,false)) {
			throw new ClassCastException("Object/interface passed does not support \"_Connector\"");
		}
	}
	public native boolean __JComLoad(JComObject o, boolean b) throws JComException;
	/**
	 * Returns a new proxy over o, so an object obtained elsewhere can be used through _Connector
	 * methods. Throws ClassCastException when o does not support the interface.
	 */
	public static _Connector _ezjcomCoerceObject(JComObject o) throws JComException {
		return new _Connector(o);
	}
	static {
		System.loadLibrary("JDPPlugin");
	}

	private _Connector(Reference r) {}
}
