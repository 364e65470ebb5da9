/*
 * Exposes browser navigation, refresh, window geometry and location queries as native methods,
 * each of which may throw JComException. The only path shown here to a bound instance is
 * _ezjcomCoerceObject. It runs the private constructor, which binds an existing COM object through
 * __JComLoad with false and throws ClassCastException when the bind fails. The static block loads
 * the Jshdocvw library that implements the native methods.
 */
package com.syrobex.lib.webbrowser.ie.ezjcom;

import ezjcom.JComException;
import ezjcom.JComObject;
import ezjcom.JComVariant;

import java.lang.ref.Reference;

/**
 * IWebBrowser <br>
 *
 */
public class IWebBrowser extends JComObject{
        public native void GoBack()
                   throws JComException;
        public native void GoForward()
                   throws JComException;
        public native void GoHome()
                   throws JComException;
        public native void GoSearch()
                   throws JComException;
        /**
         * Navigate has five overloads, each adding one trailing JComVariant in the order flags,
         * targetFrameName, postData, headers. To pass a later argument, every earlier one must be
         * supplied as well.
         */
        public native void Navigate(String URL)
                   throws JComException;
            public native void Navigate(String URL, JComVariant flags)
                       throws JComException;
            public native void Navigate(String URL, 
                                        JComVariant flags, 
                                        JComVariant targetFrameName)
                       throws JComException;
            public native void Navigate(String URL, 
                                        JComVariant flags, 
                                        JComVariant targetFrameName, 
                                        JComVariant postData)
                       throws JComException;
            public native void Navigate(String URL, 
                                        JComVariant flags, 
                                        JComVariant targetFrameName, 
                                        JComVariant postData, 
                                        JComVariant headers)
                       throws JComException;
        public native void Refresh()
                   throws JComException;
        /**
         * Refresh2 exists with and without a JComVariant level argument, alongside the
         * argument-less Refresh.
         */
        public native void Refresh2()
                   throws JComException;
            public native void Refresh2(JComVariant level)
                       throws JComException;
        public native void Stop()
                   throws JComException;
        /**
         * getApplication, getParent, getContainer and getDocument return a plain JComObject. To
         * call typed methods on the result, coerce it with the _ezjcomCoerceObject method of the
         * wanted wrapper class.
         */
        public native JComObject getApplication()
                                 throws JComException;
        public native JComObject getParent()
                                 throws JComException;
        public native JComObject getContainer()
                                 throws JComException;
        public native JComObject getDocument()
                                 throws JComException;
        public native boolean getTopLevelContainer()
                            throws JComException;
        public native String getType()
                     throws JComException;
        /**
         * Left, top, width and height are separate int getter and setter pairs, each its own
         * native call, so moving and resizing together takes up to four calls.
         */
        public native int getLeft()
                  throws JComException;
        public native void setLeft(int value)
                    throws JComException;
        public native int getTop()
                  throws JComException;
        public native void setTop(int value)
                    throws JComException;
        public native int getWidth()
                  throws JComException;
        public native void setWidth(int value)
                    throws JComException;
        public native int getHeight()
                  throws JComException;
        public native void setHeight(int value)
                    throws JComException;
        public native String getLocationName()
                      throws JComException;
        public native String getLocationURL()
                      throws JComException;
        public native boolean getBusy()
                           throws JComException;

    // (INTERNAL USE ONLY) Wraps an IDispatch other than IWebBrowser
    private IWebBrowser(JComObject dispatchImpl)
                       throws JComException {
        // Passing false tells the bind that the target interface is not IDispatch. A false result
        // becomes a ClassCastException, so this constructor returns only after a successful bind.
        if (!__JComLoad(dispatchImpl,false)) {
            throw new ClassCastException("Object/interface passed does not support \"IWebBrowser\"");
        }
    }
    // (INTERNAL USE ONLY) Static coercion method.
    public static IWebBrowser _ezjcomCoerceObject(JComObject dispatchImpl)
                              throws JComException {
        // Each call builds a new wrapper, so coercing the same object twice yields two distinct
        // IWebBrowser instances. A JComException from the bind propagates unchanged.
        return new IWebBrowser(dispatchImpl);
    }

    // (INTERNAL) Binds the given COM object to this interface; returns false if it is not supported
    public native boolean __JComLoad(JComObject dispatchImpl, boolean targetInterfaceIsIDispatch) throws JComException;

    /**
     * These constructors do nothing and leave the object unbound. Being private, they can be
     * reached only from inside this class or through native code.
     */
    private IWebBrowser(){}
    private IWebBrowser(Reference ref) {}
    static {
        // The load runs once, when the class is initialised and before any native method of this
        // class can be called.
        System.loadLibrary("Jshdocvw");
    }
}
