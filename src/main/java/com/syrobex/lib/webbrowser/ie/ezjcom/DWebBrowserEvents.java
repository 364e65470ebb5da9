/*
 * Declares the callbacks that a listener for the first browser event set must implement, and
 * InternetExplorer.addJComEventListener accepts an instance of it. The static block loads the
 * native Jshdocvw library when the class is initialised. Each constructor call then runs the
 * native listener setup.
 */
package com.syrobex.lib.webbrowser.ie.ezjcom;

import ezjcom.JComEventListener;
import ezjcom.JComException;
import ezjcom.JComVariant;

/**
 * DWebBrowserEvents - event listener <br>
 */
public abstract class DWebBrowserEvents extends JComEventListener{
      /**
       * The cancel array lets the implementation store a value the caller can still read after the
       * method returns, which a plain boolean parameter cannot do.
       */
      public abstract void BeforeNavigate(String URL, int flags, String targetFrameName, 
          JComVariant postData, String headers, boolean cancel[]);
      public abstract void CommandStateChange(int command, boolean enable);
      public abstract void DownloadBegin();
      public abstract void DownloadComplete();
      public abstract void FrameBeforeNavigate(String URL, int flags, String targetFrameName, 
          JComVariant postData, String headers, boolean cancel[]);
      public abstract void FrameNavigateComplete(String URL);
      public abstract void FrameNewWindow(String URL, int flags, String targetFrameName, 
          JComVariant postData, String headers, boolean processed[]);
      public abstract void NavigateComplete(String URL);
      public abstract void NewWindow(String URL, int flags, String targetFrameName, 
          JComVariant postData, String headers, boolean processed[]);
      public abstract void ProgressChange(int progress, int progressMax);
      public abstract void PropertyChange(String property);
      public abstract void Quit(boolean cancel[]);
      public abstract void StatusTextChange(String Text);
      public abstract void TitleChange(String Text);
      public abstract void WindowActivate();
      public abstract void WindowMove();
      public abstract void WindowResize();

    private native boolean __JComEventListenerInit()
                                     throws JComException;
    static {
        System.loadLibrary("Jshdocvw");
    }

    public DWebBrowserEvents() {
        try {
          // A JComException from the native setup is rethrown unchecked, keeping only its toString
          // text, so subclass constructors need no throws clause.
          __JComEventListenerInit();
        } catch (JComException e) {
            throw new RuntimeException(e.toString());
        }
    }
}
