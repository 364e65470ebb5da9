/*
 * Abstracts an embeddable web browser: it exposes a Swing component and navigation commands that
 * may throw BrowserException, and it notifies registered BrowserListeners of events.
 */
package com.syrobex.lib.webbrowser;

import java.awt.Component;

public interface Browser {
	Component getComponent();

	void addBrowserListener(BrowserListener listener);

	void removeBrowserListener(BrowserListener listener);

	void setURL(String url) throws BrowserException;

	void refresh() throws BrowserException;

	void back() throws BrowserException;

	void forward() throws BrowserException;

	void stop() throws BrowserException;

	void dispose();
}
