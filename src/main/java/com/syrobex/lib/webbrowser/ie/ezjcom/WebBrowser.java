/*
 * Wraps a COM WebBrowser object for Java. Loading the class first loads the native Jshdocvw
 * library. The public constructors then create the COM object natively and fetch IWebBrowser and
 * IWebBrowser2 wrappers, which the getters hand out. If an interface fails to load, its field is
 * left null and its getter throws instead of returning null. Listeners for both event interfaces
 * are registered through the superclass.
 */
package com.syrobex.lib.webbrowser.ie.ezjcom;

import ezjcom.JComActiveXContainer;
import ezjcom.JComActiveXObject;
import ezjcom.JComException;

import java.lang.ref.Reference;

public class WebBrowser extends JComActiveXObject {

	public IWebBrowser _intfIWebBrowser;
	public IWebBrowser2 _intfIWebBrowser2;
	
	static {
		// This must run before any native method below is called; if the library cannot be loaded,
		// loading the class fails.
		System.loadLibrary("Jshdocvw");
	}

	public void setActiveXContainer(JComActiveXContainer oCont) throws JComException{
		oCont.setActiveX(this);
	}
	
	public IWebBrowser getIWebBrowser() throws JComException {
		if (_intfIWebBrowser == null) {
			throw new JComException("Interface not supported by COM object.  Check for version mismatch.  If version is OK, on \"Advanced\" page select \"Object Creation\"");
		}
		return _intfIWebBrowser;
	}
	
	public IWebBrowser2 getIWebBrowser2() throws JComException {
		if (_intfIWebBrowser2 == null) {
			throw new JComException("Interface not supported by COM object.  Check for version mismatch.  If version is OK, on \"Advanced\" page select \"Object Creation\"");
		}
		return _intfIWebBrowser2;
	}
	
	public void addJComEventListener(DWebBrowserEvents rEventListener) throws JComException {
		super._JComAddEventListener(rEventListener);
	}
	
	public void removeJComEventListener(DWebBrowserEvents rEventListener) throws JComException {
		super._JComRemoveEventListener(rEventListener);
	}
	
	public void addJComEventListener(DWebBrowserEvents2 rEventListener) throws JComException {
		super._JComAddEventListener(rEventListener);
	}
	
	public void removeJComEventListener(DWebBrowserEvents2 rEventListener) throws JComException {
		super._JComRemoveEventListener(rEventListener);
	}
	
	public WebBrowser() throws JComException {
		this(false, false);
	}
	
	/**
	 * Initialization runs only after native creation reports success; a false result throws before
	 * any interface field is set.
	 */
	public WebBrowser(boolean bThisThreadOnly, boolean mustCreateNewInstance) throws JComException {		
		if (!__JComCreateObject(bThisThreadOnly, mustCreateNewInstance)) {
			throw new JComException("Object creation failed for COM object \"WebBrowser\"");
		}
		__JComInitialize();
	}
	
	/**
	 * Builds an instance without creating the COM object or loading interfaces, so both interface
	 * fields stay null and both getters throw.
	 */
	private WebBrowser(Reference rDummy){}

	private void __JComInitialize() throws JComException {
		_intfIWebBrowser = (IWebBrowser) __JComNewObj(IWebBrowser.class);
		// A failed load clears the field, so getIWebBrowser reports the interface as unsupported.
		if (!_intfIWebBrowser.__JComLoad(this, true)) {
			_intfIWebBrowser = null;
		}
		_intfIWebBrowser2 = (IWebBrowser2) __JComNewObj(IWebBrowser2.class);
		if (!_intfIWebBrowser2.__JComLoad(this, true)) {
			_intfIWebBrowser2 = null;
		}
	}

	private static native String __JComGetGUID();
	private native Object __JComNewObj(Class cNewObj);
	private native boolean __JComCreateObject(boolean bThisThreadOnly, boolean mustCreateNewInstance) throws JComException;
	private native Object[] __RemoteEventAdd(String sIID);
}
