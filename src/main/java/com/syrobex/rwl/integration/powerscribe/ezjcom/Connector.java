/*
 * Java proxy that creates the COM object "Connector" through native code and exposes its
 * _Connector interface. The constructor first creates the object and then binds the interface
 * proxy. If binding fails, the field stays null and get_Connector throws rather than returning
 * null.
 */
package com.syrobex.rwl.integration.powerscribe.ezjcom;

import ezjcom.JComException;
import ezjcom.JComObject;

import java.lang.ref.Reference;

public class Connector extends JComObject {
	public Connector() throws JComException {
		this(false, false);
	}
	/**
	 * bStart and bRemote go straight to the native creation call; the no-argument constructor
	 * passes false for both.
	 */
	public Connector(boolean bStart, boolean bRemote) throws JComException {
		if ( !__JComCreateObject(bStart, bRemote) ) {
			throw new JComException("Object creation failed for COM object \"Connector\"");
		}
		__JComInitialize();
	}
	public _Connector get_Connector() throws JComException {
		if (_intf_Connector == null) {
			throw new JComException("Interface not supported by COM object.  Check for version mismatch.  If version is OK, on \"Advanced\" page select \"Object Creation\"");
		}
		return _intf_Connector;
	}
	
	private native Object __JComNewObj(Class JavaClass);
	private native boolean __JComCreateObject(boolean bStart, boolean bRemote)  throws JComException;
	
	public _Connector _intf_Connector;

	private void __JComInitialize() throws JComException {		
		// A failed load nulls the field, and get_Connector checks for exactly that.
		_intf_Connector = (_Connector)__JComNewObj(_Connector.class);
		if (!_intf_Connector.__JComLoad(this, true)) {
			_intf_Connector = null;
		} 
	}

	private static native String __JComGetGUID();
	static {
		System.loadLibrary("JDPPlugin");
	}

	private Connector(Reference r) {}
}
