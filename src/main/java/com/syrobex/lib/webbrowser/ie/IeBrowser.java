/*
 * Embeds an Internet Explorer WebBrowser ActiveX control in a Swing container and implements
 * Browser on top of it. The constructor places the control in the container and attaches an event
 * adapter that forwards navigation events to the registered BrowserListeners. Navigation commands
 * go through the control's IWebBrowser2 interface, and COM errors are wrapped in BrowserException.
 * dispose detaches the adapter and drops every listener.
 */
package com.syrobex.lib.webbrowser.ie;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.webbrowser.Browser;
import com.syrobex.lib.webbrowser.BrowserException;
import com.syrobex.lib.webbrowser.BrowserListener;
import com.syrobex.lib.webbrowser.ie.ezjcom.WebBrowser;

import ezjcom.JComActiveXContainer;
import ezjcom.JComException;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IeBrowser implements Browser {

	/**
	 * Untyped list of BrowserListener that allows duplicates: a listener added twice is notified
	 * twice, and each remove call drops one occurrence.
	 */
	private final List mListeners = new ArrayList();
	private final WebBrowser mBrowser = new WebBrowser();
	private final JComActiveXContainer mActivexContainer = new JComActiveXContainer();
	private IeBrowserEventAdapter mIeBrowserEventAdapter;

	@SuppressWarnings("deprecation")
	public IeBrowser() throws JComException {
		mActivexContainer.setActiveX(mBrowser);
		mIeBrowserEventAdapter = createIeBrowserEventAdapter();
		mBrowser.addJComEventListener(mIeBrowserEventAdapter);
	}

	/**
	 * Forwards only navigation events; quit and document-complete events are ignored.
	 */
	private IeBrowserEventAdapter createIeBrowserEventAdapter() {
		return new IeBrowserEventAdapter(new BrowserListener() {
			public void navigatedUrl(String URL) {
				notifyNavigatedURL(URL);
			}

			public void quit() {
			}

			public void documentComplete() {
			}
		});
	}

	/**
	 * Iterates over a snapshot of the list, so a listener may add or remove listeners during
	 * notification without a ConcurrentModificationException.
	 */
	private void notifyNavigatedURL(final String URL) {
		EventQueueUtilities.invokeNowOrLater(new Runnable() {
			public void run() {
				for(Iterator iter = new ArrayList(mListeners).iterator(); iter.hasNext();) {
					BrowserListener listener = (BrowserListener) iter.next();
					listener.navigatedUrl(URL);
				}
			}
		});
	}

	/**
	 * The listeners are cleared only if detaching the adapter succeeds; on failure they stay
	 * registered and the error is logged.
	 */
	public void dispose() {
		try {
			mBrowser.removeJComEventListener(mIeBrowserEventAdapter);
			mListeners.clear();
		}
		catch(Exception e) {
			DebugManager.getDefault().printException("Error disposing IeBrowser", e);
		}
	}

	public Component getComponent() {
		return mActivexContainer;
	}

	public void addBrowserListener(BrowserListener listener) {
		mListeners.add(listener);
	}

	public void removeBrowserListener(BrowserListener listener) {
		mListeners.remove(listener);
	}

	public void back() throws BrowserException {
		try {
			mBrowser.getIWebBrowser2().GoBack();
		}
		catch(JComException e) {
			throw new BrowserException(e);
		}
	}

	public void forward() throws BrowserException {
		try {
			mBrowser.getIWebBrowser2().GoForward();
		}
		catch(JComException e) {
			throw new BrowserException(e);
		}
	}

	public void refresh() throws BrowserException {
		try {
			mBrowser.getIWebBrowser2().Refresh();
		}
		catch(JComException e) {
			throw new BrowserException(e);
		}
	}

	/**
	 * Passes the string unchanged to Navigate; listeners learn the resulting URL through
	 * NavigateComplete2, not from this call.
	 */
	public void setURL(String URL) throws BrowserException {
		try {
			mBrowser.getIWebBrowser2().Navigate(URL);
		}
		catch(JComException e) {
			throw new BrowserException(e);
		}
	}

	public void stop() throws BrowserException {
		try {
			mBrowser.getIWebBrowser2().Stop();
		}
		catch(JComException e) {
			throw new BrowserException(e);
		}
	}
}
