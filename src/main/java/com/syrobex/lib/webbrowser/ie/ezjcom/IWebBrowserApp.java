/*
 * Wraps the application-level browser interface as native calls that may each throw JComException.
 * It has the navigation, refresh, geometry and location members that IWebBrowser also declares. It
 * adds window-level members such as Quit, PutProperty, GetProperty, visibility, status text,
 * toolbar, menu bar and full-screen state. InternetExplorer creates one through __JComNewObj and
 * binds it with __JComLoad(this, true), leaving its field null on failure, in which case
 * getIWebBrowserApp throws. _ezjcomCoerceObject binds an existing object with false instead. The
 * static block loads the Jshdocvw library.
 */
package com.syrobex.lib.webbrowser.ie.ezjcom;

import ezjcom.JComException;
import ezjcom.JComObject;
import ezjcom.JComVariant;

import java.lang.ref.Reference;

/**
 * IWebBrowserApp <br>
 *
 */
public class IWebBrowserApp extends JComObject{
        public native void GoBack()
                   throws JComException;
        public native void GoForward()
                   throws JComException;
        public native void GoHome()
                   throws JComException;
        public native void GoSearch()
                   throws JComException;
        /**
         * The five Navigate overloads each add one trailing JComVariant: flags, targetFrameName,
         * postData, headers. A later argument can be passed only together with the earlier ones.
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
        public native void Refresh2()
                   throws JComException;
            public native void Refresh2(JComVariant level)
                       throws JComException;
        public native void Stop()
                   throws JComException;
        public native JComObject getApplication()
                                 throws JComException;
        public native JComObject getParent()
                                 throws JComException;
        public native JComObject getContainer()
                                 throws JComException;
        /**
         * getDocument and the other object getters return a plain JComObject. Use a wrapper's
         * _ezjcomCoerceObject, for example IWebBrowser2's, to get typed methods, and expect
         * ClassCastException if the interface is missing.
         */
        public native JComObject getDocument()
                                 throws JComException;
        public native boolean getTopLevelContainer()
                            throws JComException;
        public native String getType()
                     throws JComException;
        /**
         * Position and size are independent int pairs, so each change is a separate native call.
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
        /**
         * Quit is not declared on IWebBrowser, so the caller must hold this wrapper or
         * IWebBrowser2 to call it.
         */
        public native void Quit()
                   throws JComException;
        /**
         * CX and CY are arrays so the native call can write results into them for the caller to
         * read afterwards.
         */
        public native void ClientToWindow(int CX[], 
                                          int CY[])
                   throws JComException;
        /**
         * The property value travels as a JComVariant in both directions, keyed by the name
         * string, so the caller handles type conversion.
         */
        public native void PutProperty(String property, 
                                       JComVariant vtValue)
                   throws JComException;
        public native JComVariant GetProperty(String property)
                                  throws JComException;
        public native String getName()
                     throws JComException;
        public native int getHWND()
                  throws JComException;
        public native String getFullName()
                      throws JComException;
        public native String getPath()
                      throws JComException;
        public native boolean getVisible()
                           throws JComException;
        public native void setVisible(boolean value)
                    throws JComException;
        public native boolean getStatusBar()
                           throws JComException;
        public native void setStatusBar(boolean value)
                    throws JComException;
        public native String getStatusText()
                      throws JComException;
        public native void setStatusText(String value)
                    throws JComException;
        /**
         * The toolbar setting is an int, while the neighbouring status bar, menu bar and
         * full-screen settings are boolean.
         */
        public native int getToolBar()
                  throws JComException;
        public native void setToolBar(int value)
                    throws JComException;
        public native boolean getMenuBar()
                           throws JComException;
        public native void setMenuBar(boolean value)
                    throws JComException;
        public native boolean getFullScreen()
                           throws JComException;
        public native void setFullScreen(boolean value)
                    throws JComException;

    // (INTERNAL USE ONLY) Wraps an IDispatch other than IWebBrowserApp
    private IWebBrowserApp(JComObject dispatchImpl)
                          throws JComException {
        // False marks the target interface as not IDispatch. A failed bind becomes a
        // ClassCastException, so a constructed instance has passed the bind.
        if (!__JComLoad(dispatchImpl,false)) {
            throw new ClassCastException("Object/interface passed does not support \"IWebBrowserApp\"");
        }
    }
    // (INTERNAL USE ONLY) Static coercion method.
    public static IWebBrowserApp _ezjcomCoerceObject(JComObject dispatchImpl)
                                 throws JComException {
        // Each call returns a new wrapper, so coercing the same object twice yields two distinct
        // instances. A JComException from the bind propagates unchanged.
        return new IWebBrowserApp(dispatchImpl);
    }

    // (INTERNAL) Binds the given COM object to this interface; returns false if it is not supported
    public native boolean __JComLoad(JComObject dispatchImpl, boolean targetInterfaceIsIDispatch) throws JComException;

    /**
     * These private constructors leave the wrapper unbound and can be invoked only from within
     * this class or through native code.
     */
    private IWebBrowserApp(){}
    private IWebBrowserApp(Reference ref) {}
    static {
        // The library loads once, at class initialisation, before any native method of this class
        // can be called.
        System.loadLibrary("Jshdocvw");
    }
}
