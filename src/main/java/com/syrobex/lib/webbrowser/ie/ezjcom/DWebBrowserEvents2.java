/*
 * Declares the callbacks for the second browser event set, and every one must be implemented by a
 * concrete subclass. InternetExplorer.addJComEventListener registers such a subclass through its
 * DWebBrowserEvents2 overload. The Jshdocvw library is loaded in the static block when the class
 * is initialised. The constructor then runs the native listener setup and turns any JComException
 * into a RuntimeException. Many callbacks deliver JComVariant or JComObject values that the
 * listener must unwrap itself. Several take array parameters so the handler can pass a value back.
 */
package com.syrobex.lib.webbrowser.ie.ezjcom;

import ezjcom.JComEventListener;
import ezjcom.JComException;
import ezjcom.JComObject;
import ezjcom.JComVariant;

/**
 * DWebBrowserEvents2 - event listener <br>
 */
public abstract class DWebBrowserEvents2 extends JComEventListener{
      public abstract void BeforeNavigate2(JComObject pDisp, JComVariant url, JComVariant flags, JComVariant targetFrameName, 
          JComVariant postData, JComVariant headers, boolean cancel[]);
      /**
       * CX and CY are arrays so the handler can write values into them that remain visible to the
       * caller after return.
       */
      public abstract void ClientToHostWindow(int CX[], int CY[]);
      public abstract void CommandStateChange(int command, boolean enable);
      public abstract void DocumentComplete(JComObject pDisp, JComVariant URL);
      public abstract void DownloadBegin();
      public abstract void DownloadComplete();
      /**
       * FileDownload is overloaded and both forms are abstract, so a subclass must implement the
       * two-argument and the one-argument version.
       */
      public abstract void FileDownload(boolean ActiveDocument, boolean cancel[]);
      public abstract void FileDownload(boolean cancel[]);
      public abstract void NavigateComplete2(JComObject pDisp, JComVariant URL);
      public abstract void NavigateError(JComObject pDisp, JComVariant url, JComVariant frame, JComVariant statusCode,
          boolean cancel[]);
      /**
       * pDisp is an array, like cancel, so the handler can place an object into it for the caller
       * to read after the method returns.
       */
      public abstract void NewWindow2(JComObject pDisp[], boolean cancel[]);
      public abstract void NewWindow3(JComObject pDisp[], boolean cancel[], int dwFlags, String bstrUrlContext,
          String bstrUrl);
      public abstract void NewProcess(int lCauseFlag, JComObject pWB2, boolean cancel[]);
      public abstract void OnFullScreen(boolean fullScreen);
      public abstract void OnMenuBar(boolean menuBar);
      public abstract void OnQuit();
      public abstract void OnStatusBar(boolean statusBar);
      public abstract void OnTheaterMode(boolean theaterMode);
      public abstract void OnToolBar(boolean toolBar);
      public abstract void OnVisible(boolean visible);
      public abstract void PrintTemplateInstantiation(JComObject pDisp);
      public abstract void PrintTemplateTeardown(JComObject pDisp);
      public abstract void ProgressChange(int progress, int progressMax);
      public abstract void PropertyChange(String property);
      public abstract void PrivacyImpactedStateChange(boolean bImpacted);
      public abstract void RedirectXDomainBlocked(JComObject pDisp, JComVariant startURL, JComVariant redirectURL, 
          JComVariant frame, JComVariant statusCode);
      public abstract void SetPhishingFilterStatus(int phishingFilterStatus);
      public abstract void SetSecureLockIcon(int secureLockIcon);
      public abstract void StatusTextChange(String text);
      public abstract void ThirdPartyUrlBlocked(JComVariant URL, int dwCount);
      public abstract void TitleChange(String title);
      public abstract void UpdatePageStatus(JComObject pDisp, JComVariant nPage, JComVariant fDone);
      public abstract void WindowClosing(boolean isChildWindow, boolean cancel[]);
      public abstract void WindowSetHeight(int height);
      public abstract void WindowSetLeft(int left);
      public abstract void WindowSetResizable(boolean resizable);
      public abstract void WindowSetTop(int top);
      public abstract void WindowSetWidth(int width);
      public abstract void WindowStateChanged(int dwWindowStateFlags, int dwValidFlagsMask);

    private native boolean __JComEventListenerInit()
                                     throws JComException;
    static {
        // The library must be loaded before any native method of this class runs. If it cannot be
        // found, System.loadLibrary throws UnsatisfiedLinkError and class initialisation fails.
        System.loadLibrary("Jshdocvw");
    }

    public DWebBrowserEvents2() {
        try {
          // The boolean result of the native setup is not checked, so only a thrown JComException
          // stops construction.
          __JComEventListenerInit();
        } catch (JComException e) {
            throw new RuntimeException(e.toString());
        }
    }
}
