/*
 * Abstract listener through which subclasses receive COM events as variant arrays; construction
 * registers each instance natively.
 */
package com.syrobex.lib.com32bridge.ezjcom;

import ezjcom.JComEventListener;
import ezjcom.JComException;

/**
 * Event listener for events raised by the Com32Server COM object.
 */
public abstract class _ICom32ServerEvents extends JComEventListener
{

	static {
		System.loadLibrary("JCom32Gateway");
	}

	private native boolean __JComEventListenerInit() throws JComException;
	
	public _ICom32ServerEvents()
	{
		super();
		try{
			__JComEventListenerInit();
		}
		catch(JComException e){
			// Rethrown unchecked so subclass constructors need not declare JComException.
			throw new RuntimeException(e.toString());
		}
		
	}
	public abstract void eventReceived(ezjcom.JComVariant[] arg);


}
