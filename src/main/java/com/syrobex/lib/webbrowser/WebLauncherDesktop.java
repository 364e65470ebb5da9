/*
 * Opens URLs in the system default browser through java.awt.Desktop. Posting, visibility, closing
 * and listeners are unsupported: those calls do nothing or return false.
 */
package com.syrobex.lib.webbrowser;

import com.syrobex.lib.logging.DebugManager;

import java.awt.Desktop;
import java.net.URL;

public class WebLauncherDesktop implements WebLauncher {
	public void post(URL url, String postData) {
	}

	public void navigate(URL url) {
		try {
			Desktop.getDesktop().browse(url.toURI());
		}
		catch(Exception e) {
			// Any failure is logged rather than thrown, including a URL that cannot be converted
			// to a URI or a platform without browse support.
			DebugManager.getDefault().printException("Failed to launch browser", e);
		}
	}

	public boolean isAvailable() {
		return Desktop.isDesktopSupported();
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

	@Override
	public String toString() {
		return "DesktopWebLauncher";
	}
}
