/*
 * Drives a separate Internet Explorer instance over COM. One InternetExplorer object is created
 * lazily and reused for navigation, posting and visibility, and close quits it.
 * mInternetExplorerLock guards that reference. A private event adapter attached at creation clears
 * the reference when the browser quits, so the next call starts a new instance. A caller's
 * listener is attached separately and held in mIeBrowserEventAdapter. Failures are logged, not
 * thrown; the exception is a null URL, which throws IllegalArgumentException.
 */
package com.syrobex.lib.webbrowser;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.webbrowser.ie.IeBrowserEventAdapter;
import com.syrobex.lib.webbrowser.ie.ezjcom.IWebBrowserApp;
import com.syrobex.lib.webbrowser.ie.ezjcom.InternetExplorer;

import ezjcom.JComException;
import ezjcom.JComVariant;

import java.net.URL;

public class WebLauncherInternetExplorer implements WebLauncher {

	/**
	 * Guards mInternetExplorer, which is also cleared from the private quit callback.
	 */
	private final Object mInternetExplorerLock = new Object();
	private InternetExplorer mInternetExplorer;
	private IeBrowserEventAdapter mIeBrowserEventAdapter;

	/**
	 * Attached to every instance that createInternetExplorer makes. On quit it drops the
	 * reference, so getWebBrowserApp creates a fresh browser on the next call.
	 */
	private final IeBrowserEventAdapter mPrivateBrowserEventAdapter = new IeBrowserEventAdapter(new BrowserListener() {
		public void navigatedUrl(String URL) {
		}

		public void quit() {
			synchronized(mInternetExplorerLock) {
				mInternetExplorer = null;
			}
		}

		public void documentComplete() {
		}
	});

	public WebLauncherInternetExplorer() {
	}

	/**
	 * Creates the browser if none is live, then registers a new adapter; mIeBrowserEventAdapter
	 * holds only the most recent one.
	 */
	public void setBrowserListener(BrowserListener listener) {
		try {
			mIeBrowserEventAdapter = new IeBrowserEventAdapter(listener);
			getWebBrowserApp()._JComAddEventListener(mIeBrowserEventAdapter);
		}
		catch(Throwable t) {
			DebugManager.getDefault().printException("Could not create IeBrowserEventAdapter.", t);
		}
	}

	public void removeBrowserListener() {
		if(mIeBrowserEventAdapter == null)
			return;

		try {
			IWebBrowserApp webBrowserApp = null;

			synchronized(mInternetExplorerLock) {
				if(mInternetExplorer != null)
					webBrowserApp = mInternetExplorer.getIWebBrowserApp();
			}

			// When no browser is live, returns without clearing mIeBrowserEventAdapter, so a later
			// call can still try to detach it.
			if(webBrowserApp == null)
				return;

			webBrowserApp._JComRemoveEventListener(mIeBrowserEventAdapter);
			mIeBrowserEventAdapter = null;
		}
		catch(Throwable e) {
			DebugManager.getDefault().printException("Could not remove IeBrowserEventAdapter.", e);
		}
	}

	/**
	 * Tests availability by creating a new browser instance and storing it as the current one; any
	 * COM failure makes this return false.
	 */
	public boolean isAvailable() {
		try {
			synchronized(mInternetExplorerLock) {
				mInternetExplorer = createInternetExplorer();
			}

			return true;
		}
		catch(Throwable t) {
			DebugManager.getDefault().printException("Could not create WebLauncherInternetExplorer.", t);
		}

		return false;
	}

	public void post(URL url, String query) {
		// A null URL throws instead of being logged, unlike every other failure in this class.
		if(url == null)
			throw new IllegalArgumentException("Cannot post to null URL.");

		try {
			IWebBrowserApp browserApplication = getWebBrowserApp();

			// Encodes the form body as ASCII bytes; a null query throws NullPointerException,
			// which the catch below logs.
			byte[] postData = query.getBytes("ASCII");

			// Navigate takes the URL, flags, target frame, post data and headers. The empty
			// variants leave flags and frame unset, and the byte array plus the content-type
			// header turn the request into a form POST.
			browserApplication.Navigate(url.toString(), new JComVariant(), new JComVariant(), new JComVariant(postData), new JComVariant(WebLauncher.POST_HEADER));
			browserApplication.setVisible(true);
		}
		catch(Exception e) {
			DebugManager.getDefault().printException("Could not post.", e);
		}
	}

	public void navigate(URL url) {
		if(url == null)
			throw new IllegalArgumentException("Cannot navigate to null URL.");

		try {
			IWebBrowserApp browserApplication = getWebBrowserApp();

			browserApplication.Navigate(url.toString());
			browserApplication.setVisible(true);
		}
		catch(Exception e) {
			DebugManager.getDefault().printException("Could not navigate.", e);
		}
	}

	/**
	 * Calling this creates a browser if none is live; any failure, including failing to create
	 * one, reports false.
	 */
	public boolean isVisible() {
		try {
			return getWebBrowserApp().getVisible();
		}
		catch(Exception e) {
			return false;
		}
	}

	public void setVisible(boolean visible) {
		try {
			getWebBrowserApp().setVisible(visible);
		}
		catch(Exception e) {
			DebugManager.getDefault().printException("Could not set visible.", e);
		}
	}

	/**
	 * Clears the reference inside the lock before making the COM calls, so other callers start a
	 * new browser rather than using one that is being quit. Returns true when no browser was open.
	 */
	public synchronized boolean close() {
		try {
			IWebBrowserApp webBrowserApp = null;

			synchronized(mInternetExplorerLock) {
				if(mInternetExplorer != null)
					webBrowserApp = mInternetExplorer.getIWebBrowserApp();

				mInternetExplorer = null;
			}

			if(webBrowserApp == null)
				return true;

			// Detaches the private adapter first, so the quit that follows no longer reaches its
			// handler.
			webBrowserApp._JComRemoveEventListener(mPrivateBrowserEventAdapter);
			webBrowserApp.Quit();
			return true;
		}
		catch(Exception e) {
			// Reaching here returns false; the reference has already been cleared, so the next use
			// creates a new browser.
			DebugManager.getDefault().printWarning("Could not close IE. It might have been manually closed: " + e.getMessage());
		}

		return false;
	}

	/**
	 * Creates the browser lazily under the lock, so concurrent callers share a single instance.
	 */
	private IWebBrowserApp getWebBrowserApp() throws JComException {
		synchronized(mInternetExplorerLock) {
			if(mInternetExplorer == null)
				mInternetExplorer = createInternetExplorer();

			return mInternetExplorer.getIWebBrowserApp();
		}
	}

	/**
	 * Attaches the private quit handler to each new instance before the instance is stored or
	 * returned.
	 */
	private InternetExplorer createInternetExplorer() throws JComException {
		InternetExplorer internetExplorer = new InternetExplorer();
		internetExplorer.getIWebBrowserApp()._JComAddEventListener(mPrivateBrowserEventAdapter);

		return internetExplorer;
	}

	@Override
	public String toString() {
		return "WebLauncherInternetExplorer";
	}
}
