/*
 * Callbacks for browser events: a navigated URL, the browser quitting, and a completed document.
 */
package com.syrobex.lib.webbrowser;

public interface BrowserListener {
	void navigatedUrl(String url);

	void quit();

	void documentComplete();
}
