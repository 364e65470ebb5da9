/*
 * Wraps the fullest browser interface as native calls that may each throw JComException. It covers
 * navigation, refresh and geometry, application-window properties such as visibility, the bars and
 * full-screen state, command querying and execution, and browser-bar control. InternetExplorer
 * gets an instance through __JComNewObj, binds it with __JComLoad(this, true), and sets its field
 * to null if the bind fails. getIWebBrowser2 then throws JComException rather than returning null.
 * _ezjcomCoerceObject instead binds an existing object with false and throws ClassCastException on
 * failure. The command methods use the OLECMDF and OLECMDEXECOPT wrappers instead of raw ints, and
 * the static block loads the Jshdocvw library.
 */
package com.syrobex.lib.webbrowser.ie.ezjcom;

import ezjcom.JComException;
import ezjcom.JComObject;
import ezjcom.JComVariant;

import java.lang.ref.Reference;

/**
 * IWebBrowser2 <br>
 *
 */
public class IWebBrowser2 extends JComObject{
        public native void GoBack()
                   throws JComException;
        public native void GoForward()
                   throws JComException;
        public native void GoHome()
                   throws JComException;
        public native void GoSearch()
                   throws JComException;
        /**
         * The five Navigate overloads take the URL as a String and add the trailing JComVariant
         * arguments flags, targetFrameName, postData and headers, one per overload. Navigate2
         * below has the same shape but takes a JComVariant URL.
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
        /**
         * Refresh takes no argument. Refresh2 has a form with no argument and a form with a
         * JComVariant level argument.
         */
        public native void Refresh()
                   throws JComException;
        public native void Refresh2()
                   throws JComException;
            public native void Refresh2(JComVariant level)
                       throws JComException;
        public native void Stop()
                   throws JComException;
        /**
         * The object getters return a plain JComObject. Coerce it with the matching wrapper's
         * _ezjcomCoerceObject before calling typed methods, and expect ClassCastException if that
         * interface is missing.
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
         * Position and size are separate int getter and setter pairs, so a full move and resize
         * takes four native calls.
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
         * Quit appears here and on IWebBrowserApp but not on IWebBrowser, so holding only an
         * IWebBrowser is not enough to call it.
         */
        public native void Quit()
                   throws JComException;
        /**
         * CX and CY are arrays so the native call can write converted values back into them. The
         * caller reads them after the method returns.
         */
        public native void ClientToWindow(int CX[], 
                                          int CY[])
                   throws JComException;
        /**
         * PutProperty and GetProperty identify the property by a name string and carry its value
         * as a JComVariant. The caller therefore wraps and unwraps the value's type itself.
         */
        public native void PutProperty(String property, 
                                       JComVariant vtValue)
                   throws JComException;
        public native JComVariant GetProperty(String property)
                                  throws JComException;
        public native String getName()
                     throws JComException;
        /**
         * The window handle comes back as a Java int, which is a signed 32-bit value.
         */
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
         * The toolbar property uses an int, while the status bar, menu bar and full-screen toggles
         * around it use boolean.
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
        /**
         * Navigate2 mirrors the five Navigate overloads but takes the URL as a JComVariant rather
         * than a String, so a target that is not a string can be passed.
         */
        public native void Navigate2(JComVariant URL)
                   throws JComException;
            public native void Navigate2(JComVariant URL, JComVariant flags)
                       throws JComException;
            public native void Navigate2(JComVariant URL, 
                                         JComVariant flags, 
                                         JComVariant targetFrameName)
                       throws JComException;
            public native void Navigate2(JComVariant URL, 
                                         JComVariant flags, 
                                         JComVariant targetFrameName, 
                                         JComVariant postData)
                       throws JComException;
            public native void Navigate2(JComVariant URL, 
                                         JComVariant flags, 
                                         JComVariant targetFrameName, 
                                         JComVariant postData, 
                                         JComVariant headers)
                       throws JComException;
        /**
         * The returned OLECMDF may hold several flag bits at once. equals matches only an
         * identical int value, so test individual flags with bit masks on getEnumeratedIntValue.
         */
        public native OLECMDF QueryStatusWB(OLECMDID cmdID)
                               throws JComException;
        /**
         * cmdexecopt accepts one of the four OLECMDEXECOPT constants or a wrapper built from any
         * int with the public constructor.
         */
        public native void ExecWB(OLECMDID cmdID, 
                                  OLECMDEXECOPT cmdexecopt)
                   throws JComException;
            public native void ExecWB(OLECMDID cmdID, 
                                      OLECMDEXECOPT cmdexecopt, 
                                      JComVariant pvaIn)
                       throws JComException;
            /**
             * pvaOut is an array so the native call can hand an output JComVariant back to the
             * caller through it.
             */
            public native void ExecWB(OLECMDID cmdID, 
                                      OLECMDEXECOPT cmdexecopt, 
                                      JComVariant pvaIn, 
                                      JComVariant pvaOut[])
                       throws JComException;
        /**
         * ShowBrowserBar always needs pvaClsid. pvarShow and then pvarSize can be added, each only
         * together with the ones before it.
         */
        public native void ShowBrowserBar(JComVariant pvaClsid)
                   throws JComException;
            public native void ShowBrowserBar(JComVariant pvaClsid, 
                                              JComVariant pvarShow)
                       throws JComException;
            public native void ShowBrowserBar(JComVariant pvaClsid, 
                                              JComVariant pvarShow, 
                                              JComVariant pvarSize)
                       throws JComException;
        /**
         * The ready state comes back as a tagREADYSTATE wrapper rather than a raw int.
         */
        public native tagREADYSTATE getReadyState()
                                    throws JComException;
        /**
         * Offline, silent, register-as-browser, register-as-drop-target, theater-mode, address-bar
         * and resizable are each a boolean getter and setter pair backed by separate native calls.
         */
        public native boolean getOffline()
                            throws JComException;
        public native void setOffline(boolean value)
                    throws JComException;
        public native boolean getSilent()
                            throws JComException;
        public native void setSilent(boolean value)
                    throws JComException;
        public native boolean getRegisterAsBrowser()
                            throws JComException;
        public native void setRegisterAsBrowser(boolean value)
                    throws JComException;
        public native boolean getRegisterAsDropTarget()
                            throws JComException;
        public native void setRegisterAsDropTarget(boolean value)
                    throws JComException;
        public native boolean getTheaterMode()
                            throws JComException;
        public native void setTheaterMode(boolean value)
                    throws JComException;
        public native boolean getAddressBar()
                            throws JComException;
        public native void setAddressBar(boolean value)
                    throws JComException;
        public native boolean getResizable()
                            throws JComException;
        public native void setResizable(boolean value)
                    throws JComException;

    // (INTERNAL USE ONLY) Wraps an IDispatch other than IWebBrowser2
    private IWebBrowser2(JComObject dispatchImpl)
                        throws JComException {
        // Passing false marks the target interface as not IDispatch, unlike the true that
        // InternetExplorer passes. A failed bind becomes a ClassCastException, so construction
        // either binds or throws.
        if (!__JComLoad(dispatchImpl,false)) {
            throw new ClassCastException("Object/interface passed does not support \"IWebBrowser2\"");
        }
    }
    // (INTERNAL USE ONLY) Static coercion method.
    public static IWebBrowser2 _ezjcomCoerceObject(JComObject dispatchImpl)
                               throws JComException {
        // A fresh wrapper is created on each call, so two coercions of one object give two
        // distinct IWebBrowser2 instances. A JComException from the bind propagates unchanged.
        return new IWebBrowser2(dispatchImpl);
    }

    // (INTERNAL) Binds the given COM object to this interface; returns false if it is not supported
    public native boolean __JComLoad(JComObject dispatchImpl, boolean targetInterfaceIsIDispatch) throws JComException;

    /**
     * These private constructors do nothing and leave the wrapper unbound. They can be invoked
     * only from inside this class or through native code.
     */
    private IWebBrowser2(){}
    private IWebBrowser2(Reference ref) {}
    static {
        // The library loads once, when the class is initialised and before any native method here
        // can run.
        System.loadLibrary("Jshdocvw");
    }
}
