/*
 * Creates Browser instances and reports any creation failure as a BrowserException.
 */
package com.syrobex.lib.webbrowser;

public interface BrowserFactory {
	Browser createBrowser() throws BrowserException;
}
