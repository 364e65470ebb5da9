/*
 * Supplies a do-nothing Browser through one shared factory instance. Every navigation and listener
 * method is a no-op. The component is a blank panel that paints the word "Browser" centred in its
 * current font and colour. Callers can treat it like any Browser, but nothing they call has an
 * effect.
 */
package com.syrobex.lib.webbrowser;

import GuiUtilities.Util.GuiUtilities;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JPanel;

public class NullBrowserFactory implements BrowserFactory {

	/**
	 * Created eagerly when the class loads, so getInstance needs no locking and returns the same
	 * object on every call.
	 */
	private static NullBrowserFactory mInstance = new NullBrowserFactory();

	private NullBrowserFactory() {
	}

	public static BrowserFactory getInstance() {
		return mInstance;
	}

	public Browser createBrowser() throws BrowserException {
		return new Browser() {
			public void addBrowserListener(BrowserListener listener) {
			}

			public void back() throws BrowserException {
			}

			public void dispose() {
			}

			public void forward() throws BrowserException {
			}

			// Builds a fresh panel on each call, so repeated calls return distinct components.
			public Component getComponent() {
				return new JPanel() {
					@Override
					public void paintComponent(Graphics g) {
						super.paintComponent(g);

						GuiUtilities.drawCenteredText("Browser", g.getFont(), g.getColor(), getWidth(), getHeight(), g);
					}
				};
			}

			public void refresh() throws BrowserException {
			}

			public void removeBrowserListener(BrowserListener listener) {
			}

			public void setURL(String url) throws BrowserException {
			}

			public void stop() throws BrowserException {
			}
		};
	}
}
