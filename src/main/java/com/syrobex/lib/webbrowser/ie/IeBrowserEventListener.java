/*
 * Implements every callback of the DWebBrowserEvents2 event interface as an empty method.
 * Subclasses such as IeBrowserEventAdapter override only the events they need, and all other
 * events are accepted and ignored. None of the methods writes to its array parameters, so any
 * value the browser placed in those single-element out-parameters is left as it was.
 */
package com.syrobex.lib.webbrowser.ie;

import com.syrobex.lib.webbrowser.ie.ezjcom.DWebBrowserEvents2;

import ezjcom.JComObject;
import ezjcom.JComVariant;

public class IeBrowserEventListener extends DWebBrowserEvents2 {

	/**
	 * Cancel is a one-element out-parameter; an override that sets Cancel[0] to true stops the
	 * navigation.
	 */
	@Override
	public void BeforeNavigate2(JComObject pDisp, JComVariant URL, JComVariant Flags,
			JComVariant TargetFrameName, JComVariant PostData, JComVariant Headers,
			boolean[] Cancel) {
	}

	/**
	 * CX and CY carry the window size in and out; leaving them untouched keeps the sizes the
	 * browser proposed.
	 */
	@Override
	public void ClientToHostWindow(int[] CX, int[] CY) {
	}

	@Override
	public void CommandStateChange(int Command, boolean Enable) {
	}

	@Override
	public void DocumentComplete(JComObject pDisp, JComVariant URL) {
	}

	@Override
	public void DownloadBegin() {
	}

	@Override
	public void DownloadComplete() {
	}

	@Override
	public void FileDownload(boolean[] Cancel) {
	}

	@Override
	public void FileDownload(boolean ActiveDocument, boolean[] Cancel) {
	}

	@Override
	public void NavigateComplete2(JComObject pDisp, JComVariant URL) {
	}

	/**
	 * StatusCode carries the failure code, and Cancel[0] decides whether the browser shows its own
	 * error page.
	 */
	@Override
	public void NavigateError(JComObject pDisp, JComVariant URL,
			JComVariant TargetFrameName, JComVariant StatusCode, boolean[] Cancel) {
	}

	/**
	 * An override may place a browser in ppDisp[0] to host the new window or set Cancel[0] to
	 * block it; here both stay unchanged.
	 */
	@Override
	public void NewWindow2(JComObject[] ppDisp, boolean[] Cancel) {
	}

	@Override
	public void NewWindow3(JComObject[] ppDisp, boolean[] Cancel,
			int dwFlags, String bstrUrlContext, String bstrUrl) {
	}

	@Override
	public void OnFullScreen(boolean FullScreen) {
	}

	@Override
	public void OnMenuBar(boolean MenuBar) {
	}

	@Override
	public void OnQuit() {
	}

	@Override
	public void OnStatusBar(boolean StatusBar) {
	}

	@Override
	public void OnTheaterMode(boolean TheaterMode) {
	}

	@Override
	public void OnToolBar(boolean ToolBar) {
	}

	@Override
	public void OnVisible(boolean Visible) {
	}

	@Override
	public void PrintTemplateInstantiation(JComObject pDisp) {
	}

	@Override
	public void PrintTemplateTeardown(JComObject pDisp) {
	}

	@Override
	public void PrivacyImpactedStateChange(boolean Impacted) {
	}

	@Override
	public void ProgressChange(int Progress, int ProgressMax) {
	}

	@Override
	public void PropertyChange(String szProperty) {
	}

	@Override
	public void SetSecureLockIcon(int SecureLockIcon) {
	}

	@Override
	public void StatusTextChange(String Text) {
	}

	@Override
	public void TitleChange(String Text) {
	}

	@Override
	public void UpdatePageStatus(JComObject pDisp, JComVariant nPage,
			JComVariant fDone) {
	}

	/**
	 * Cancel[0] is left as it is, so the window closes unless the browser itself set the flag.
	 */
	@Override
	public void WindowClosing(boolean IsChildWindow, boolean[] Cancel) {
	}

	@Override
	public void WindowSetHeight(int Height) {
	}

	@Override
	public void WindowSetLeft(int Left) {
	}

	@Override
	public void WindowSetResizable(boolean Resizable) {
	}

	@Override
	public void WindowSetTop(int Top) {
	}

	@Override
	public void WindowSetWidth(int Width) {
	}

	@Override
	public void NewProcess(int lCauseFlag, JComObject pWB2, boolean[] Cancel) {
	}

	@Override
	public void RedirectXDomainBlocked(JComObject pDisp, JComVariant StartURL, JComVariant RedirectURL, JComVariant Frame, JComVariant StatusCode) {
	}

	@Override
	public void SetPhishingFilterStatus(int PhishingFilterStatus) {
	}

	@Override
	public void ThirdPartyUrlBlocked(JComVariant URL, int dwCount) {
	}

	@Override
	public void WindowStateChanged(int dwFlags, int dwValidFlagsMask) {
	}
}
