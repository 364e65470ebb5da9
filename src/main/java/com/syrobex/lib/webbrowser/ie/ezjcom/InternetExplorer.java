package com.syrobex.lib.webbrowser.ie.ezjcom;

import ezjcom.JComException;
import ezjcom.JComObject;

import java.lang.ref.Reference;

/**
 * Internet Explorer object. <br>
 *
 */
public class InternetExplorer extends JComObject{
    //COM object references
    public IWebBrowserApp _intfIWebBrowserApp;
    /**
     * Both fields are public and can be null: __JComInitialize sets a field to null when the
     * created object does not support that interface.
     */
    public IWebBrowser2 _intfIWebBrowser2;
    /**
     * Obtain reference to interface "IWebBrowserApp" <br>
     *
     * @return _intfIWebBrowserApp - interface "IWebBrowserApp" <br>
     * 
     */
    public IWebBrowserApp getIWebBrowserApp()
                          throws JComException {
        // A null field means binding failed during construction. It is reported as a JComException
        // instead of returning null.
        if (_intfIWebBrowserApp == null) {
            throw new JComException("Interface not supported by COM object.  Check for version mismatch.  If version is OK, on \"Advanced\" page select \"Object Creation\"");
        }
        return _intfIWebBrowserApp;
    }

    /**
     * Obtain reference to interface "IWebBrowser2" <br>
     *
     * @return _intfIWebBrowser2 - interface "IWebBrowser2" <br>
     * 
     */
    public IWebBrowser2 getIWebBrowser2()
                        throws JComException {
        // As above, a null field means the object did not bind IWebBrowser2.
        if (_intfIWebBrowser2 == null) {
            throw new JComException("Interface not supported by COM object.  Check for version mismatch.  If version is OK, on \"Advanced\" page select \"Object Creation\"");
        }
        return _intfIWebBrowser2;
    }

    /**
     * Assign JComEventListener to dispatch events <br>
     *
     * @param listener - an instance of a JComEventListener
     * 
     */
    public void addJComEventListener(DWebBrowserEvents listener)
                throws JComException {
        // Overloaded for both event sets, so a listener receives only the events of the listener
        // type it extends.
        _JComAddEventListener(listener);
    }

    /**
     * Remove an assigned JComEventListener<br>
     *
     * @param listener - an instance of a JComEventListener
     * 
     */
    public void removeJComEventListener(DWebBrowserEvents listener)
                throws JComException {
        _JComRemoveEventListener(listener);
    }

    /**
     * Assign JComEventListener to dispatch events <br>
     *
     * @param listener - an instance of a JComEventListener
     * 
     */
    public void addJComEventListener(DWebBrowserEvents2 listener)
                throws JComException {
        _JComAddEventListener(listener);
    }

    /**
     * Remove an assigned JComEventListener<br>
     *
     * @param listener - an instance of a JComEventListener
     * 
     */
    public void removeJComEventListener(DWebBrowserEvents2 listener)
                throws JComException {
        _JComRemoveEventListener(listener);
    }

    /**
     * Creates an unbound instance of the given wrapper class, which __JComInitialize then binds to
     * this object.
     */
    private native Object __JComNewObj(Class coerceToClass);

    private static native String __JComGetGUID();

    private native Object[] __RemoteEventAdd(String objGUID);
 /**
  * (INTERNAL) Post creation initialization
  * 
  */
    private void __JComInitialize()
                 throws JComException {
        // Each interface is bound separately, so one failing leaves the other usable. __JComLoad
        // receives true for this object.
        _intfIWebBrowserApp = (IWebBrowserApp)__JComNewObj(IWebBrowserApp.class);
        if (!_intfIWebBrowserApp.__JComLoad(this,true)) {
            _intfIWebBrowserApp = null;
        }
        // Runs even if IWebBrowserApp failed, so IWebBrowser2 is still tried.
        _intfIWebBrowser2 = (IWebBrowser2)__JComNewObj(IWebBrowser2.class);
        if (!_intfIWebBrowser2.__JComLoad(this,true)) {
            _intfIWebBrowser2 = null;
        }
    }

    private native boolean __JComCreateObject(boolean useLicKey, boolean throwError) throws JComException;

    /**
     * InternetExplorer class constructor - creates an instance of Internet Explorer
     * object. 
     * 
     */
    public InternetExplorer()
                            throws JComException {
        this(false,false);
    }

    /**
     * InternetExplorer class constructor - creates an instance of
     * Internet Explorer object, passing both flags on to the native creation call.
     *  
     */
    public InternetExplorer(boolean useLicKey,
                            boolean throwError)
                            throws JComException {
        // A false result is always turned into an exception here. throwError is passed on to the
        // native call along with useLicKey.
        if (!__JComCreateObject(useLicKey,throwError)) {
            throw new JComException("Object creation failed for COM object \"InternetExplorer\"");
        }
        // Must run after creation succeeds, because binding needs the created object. Otherwise
        // both interface fields stay null and the getters throw.
        __JComInitialize();
    }

  // (INTERNAL USE ONLY) Constructor used to create JAVA 'wrapper' objects.
    private InternetExplorer(Reference ref) {}
    static {
        // Loads the native library when the class initializes, before any constructor calls native
        // code.
        System.loadLibrary("Jshdocvw");
    }
}
