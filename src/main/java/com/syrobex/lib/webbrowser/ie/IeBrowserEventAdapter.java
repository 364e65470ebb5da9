/*
 * Bridges Internet Explorer's COM events to a BrowserListener: NavigateComplete2 becomes
 * navigatedUrl, with the URL variant read as a string, and OnQuit becomes quit. Every other event
 * keeps the inherited empty handler.
 */
package com.syrobex.lib.webbrowser.ie;

import com.syrobex.lib.webbrowser.BrowserListener;

import ezjcom.JComObject;
import ezjcom.JComVariant;

public class IeBrowserEventAdapter extends IeBrowserEventListener {
	private final BrowserListener mWebBrowserListener;

	public IeBrowserEventAdapter(BrowserListener webBrowserListener) {
		mWebBrowserListener = webBrowserListener;
	}

	public void NavigateComplete2(JComObject pDisp, JComVariant URL) {
		mWebBrowserListener.navigatedUrl(URL.getString());
	}

	public void OnQuit() {
		mWebBrowserListener.quit();
	}
}
