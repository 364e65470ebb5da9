/*
 * Opens URLs in an external browser, either by plain navigation or by a form POST, with calls to
 * control visibility, close the browser and attach a single event listener. NULL_WEB_LAUNCHER is
 * an inert implementation that reports itself unavailable.
 */
package com.syrobex.lib.webbrowser;

import java.net.URL;

public interface WebLauncher {

	/**
	 * Content-type header sent along with POST data; it ends in CRLF, following HTTP header
	 * syntax.
	 */
	static final String POST_HEADER = "Content-Type: application/x-www-form-urlencoded\r\n";

	void post(URL url, String data);

	void navigate(URL url);

	boolean isAvailable();

	boolean isVisible();

	void setVisible(boolean visible);

	boolean close();

	void setBrowserListener(BrowserListener listener);

	void removeBrowserListener();

	static final WebLauncher NULL_WEB_LAUNCHER = new WebLauncher() {

		public void post(URL url, String postdata) {
		}

		public void navigate(URL url) {
		}

		public boolean isAvailable() {
			return false;
		}

		public boolean isVisible() {
			return false;
		}

		public void setVisible(boolean visible) {
		}

		public boolean close() {
			return false;
		}

		public void setBrowserListener(BrowserListener listener) {
		}

		public void removeBrowserListener() {
		}

		public String toString() {
			return "NullWebLauncher";
		}
	};
}
