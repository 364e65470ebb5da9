package com.syrobex.lib.com32bridge.ezjcom;

import ezjcom.JComException;
import ezjcom.JComObject;

import java.lang.ref.Reference;

/**
 * JCom wrapper around COM object
 */
public class Com32Server extends JComObject
{

	/**
	 * Each wrapper class loads the same native library in its own static block, so any one of them
	 * can be used first without depending on the others.
	 */
	static
	{
		System.loadLibrary("JCom32Gateway");
	}

/* BEGIN: Object implementation */
	
	private Com32Server(Reference ref) {
		this(false, false);
	}
	private final boolean mFindExistingObject;
	private final boolean mCreateObjectAsServer;
	private boolean mIsConnected;
	public ICom32Server    _intfICom32Server   ;

	
	/**
	 * Throws instead of returning null when the COM object lacks the interface, or when connect()
	 * has not yet been called and the field is still unset.
	 */
	public ICom32Server getICom32Server() throws JComException
	{
		if (_intfICom32Server == null) {
			throw new JComException("Interface not supported by COM object.  Check for version mismatch.  If version is OK, on \"Advanced\" page select \"Object Creation\"");
		}
		return _intfICom32Server;
	}
	
	public void addJComEventListener(_ICom32ServerEvents aEvent) throws JComException{
		_JComAddEventListener(aEvent);
	}
	
	public void removeJComEventListener(_ICom32ServerEvents aEvent) throws JComException{
		_JComRemoveEventListener(aEvent);
	}
	
	
	/**
	 * Default constructor - neither attaches to an existing object nor creates it as a server.
	 */
	public Com32Server()
	{
		this(false, false); //Default values
	}

	/**
	 * Authored constructor - allows initialisation of the complex parameters.
	 * @param findExistingObject indicate whether an instance currently exists and wishes to be attached to.
	 * @param createObjectAsServer indicate whether the object is to be created as a server.
	 */
	public Com32Server(boolean findExistingObject, boolean createObjectAsServer) {
		mFindExistingObject = findExistingObject;
		mCreateObjectAsServer = createObjectAsServer;
		mIsConnected=false;

	}

	/**
	 * Order matters: the interface can only be loaded after the COM object exists, and the
	 * connected flag is set only once both steps succeed.
	 */
	public void connect() throws JComException
	{
		if (!__JComCreateObject(mFindExistingObject, mCreateObjectAsServer)) {
			throw new JComException("Object creation failed for COM object \"Com32Server\"");
		}
		__JComInitialize();
		mIsConnected = true;
	}

	/**
	 * Releases the interface before the object itself. Throws, leaving the connected flag true, if
	 * the interface was never loaded.
	 */
	public void disconnect() throws JComException
	{
		getICom32Server().__release();
		__release();
		mIsConnected = false;
	}

	public boolean isConnected()
	{
		return mIsConnected;
	}

	
	
	private native Object __JComNewObj(Class aClass);
	
	/**
	 * Our internal initialization method that loads the interface object;
	 * leaves it null if the COM object does not support it.
	 * @throws JComException if loading the interface fails
	 */
	private void __JComInitialize() throws JComException
	{
		// A new wrapper is loaded against this object with auto-release set. A false result means
		// the interface is unsupported, so the field is nulled for getICom32Server() to report.
		_intfICom32Server    = (ICom32Server   )__JComNewObj(ICom32Server   .class);
		if (!_intfICom32Server.__JComLoad(this, true)) {_intfICom32Server = null;}
	}
	
	/* ###### NATIVE IMPLEMENTATION ###### */


	
	private native boolean __JComCreateObject(boolean findExistingObject, boolean createObjectAsServer) throws JComException;

	private static native String __JComGetGUID();

	private native Object[] __RemoteEventAdd(String aObjectWithEvents);
}
