/*
 * Hands out one lazily created factory whose createBrowser builds an IeBrowser.
 */
package com.syrobex.lib.webbrowser.ie;

import com.syrobex.lib.webbrowser.Browser;
import com.syrobex.lib.webbrowser.BrowserException;
import com.syrobex.lib.webbrowser.BrowserFactory;

public class IeBrowserFactory implements BrowserFactory {
	private static BrowserFactory mInstance = null;

	public static BrowserFactory getInstance() {
		if(mInstance == null)
			mInstance = new IeBrowserFactory();

		return mInstance;
	}

	public Browser createBrowser() throws BrowserException {
		try {
			return new IeBrowser();
		}
		catch(Throwable t) {
			throw new BrowserException(t);
		}
	}
}
