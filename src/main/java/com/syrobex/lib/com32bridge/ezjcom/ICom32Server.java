package com.syrobex.lib.com32bridge.ezjcom;

import ezjcom.JComException;
import ezjcom.JComObject;

import java.lang.ref.Reference;

/**
 * JCom wrapper around COM object
 */
public class ICom32Server extends JComObject
{
	/**
	 * The trailing comments give the native parameter names. Connect and register methods take an
	 * identifier plus an interface name, while the others take only the handle identifier.
	 */
	public native void connectToInterface (String objectIdentifier, String interfaceName) throws JComException; // String IDRef, String Intf

	public native void connectToActiveInstance (String objectIdentifier, String interfaceName) throws JComException; // String IDRef, String Intf

	public native void registerToInterfaceEvents (String objectIdentifier, String interfaceName) throws JComException; // String IDRef, String Intf

	public native void disconnectFromInterface (String objectIdentifier) throws JComException; // String IDHandle

	public native void clearAllConnections () throws JComException;

	public native ezjcom.JComVariant invokeMethod0( String objectIdentifier, String methodName) throws JComException; // String IDHandle, String Method

	public native ezjcom.JComVariant invokeMethod1( String objectIdentifier, String methodName, ezjcom.JComVariant argument1) throws JComException; // String IDHandle, String Method, Variant Arg1

	public native ezjcom.JComVariant invokeMethod2( String objectIdentifier, String methodName, ezjcom.JComVariant argument1, ezjcom.JComVariant argument2) throws JComException; // String IDHandle, String Method, Variant Arg1, Variant Arg2

	/**
	 * Use this for any number of arguments. The 0, 1 and 2 variants cover the short fixed-arity
	 * cases.
	 */
	public native ezjcom.JComVariant invokeMethodN(String objectIdentifier, String methodName, ezjcom.JComVariant[] args) throws JComException; // String IDHandle, String Method, Variant[] Args

	public native ezjcom.JComVariant getProperty(String objectIdentifier, String propertyName) throws JComException;

	public native void putProperty(String objectIdentifier, String propertyName, ezjcom.JComVariant propertyValue) throws JComException;

	public native void shutdown () throws JComException;

	static
	{
		System.loadLibrary("JCom32Gateway");
	}

	// Constructors and Destructors

	private ICom32Server() {}

	/**
	 * Builds an unloaded wrapper. It stays unusable until __JComLoad binds it to an object.
	 */
	private ICom32Server(Reference ref) {}

	/**
	 * Loads without auto-release, unlike Com32Server, which passes true for its own interface. An
	 * unsupported interface raises ClassCastException, mirroring a failed Java cast.
	 */
	private ICom32Server(JComObject aObject) throws JComException
	{
		if (!__JComLoad(aObject, false)) {
			throw new ClassCastException("Object/interface passed does not support \"ICom32Server\"");
		}
	}

	/**
	 * _ezjcomCoerceObject is the class-static member
	 * equivalent of the QueryInterface.
	 * 
	 * Use it as follows: <br>
	 * <code>
	 * ICom32Server server = ICom32Server._ezjcomCoerceObject(anObject);
	 * //try/catch(JComException) implied for entire block
	 * </code><br>
	 * @param aObject JComObject to query for support and cast to this type if so.
	 * @throws JComException if loading the interface fails.
	 * @throws ClassCastException if the object does not support this interface.
	 */
	public static ICom32Server _ezjcomCoerceObject(JComObject aObject) throws JComException
	{ return new ICom32Server(aObject); }

	
	/**
	 * Returns false rather than throwing when the object does not support this interface.
	 * JComException covers other load failures.
	 */
	public native boolean __JComLoad(JComObject object, boolean autoRelease) throws JComException;

}
