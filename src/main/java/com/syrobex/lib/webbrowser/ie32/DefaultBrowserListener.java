/*
 * Hides the browser's address, menu and tool bars when constructed, keeps the first page
 * off-screen while it loads, and brings the window on-screen once that page's document completes.
 */
package com.syrobex.lib.webbrowser.ie32;

import com.google.common.base.Preconditions;
import com.syrobex.lib.webbrowser.BrowserListener;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Default implementation for BrowserListener.
 */
public class DefaultBrowserListener implements BrowserListener {
	private final WebLauncherIE32 mWebLauncher;
	/**
	 * Stays true until the first documentComplete; compareAndSet lets exactly one call flip it and
	 * show the window.
	 */
	private AtomicBoolean mFirstNavigation = new AtomicBoolean(true);

	public DefaultBrowserListener(WebLauncherIE32 webLauncher) {
		Preconditions.checkNotNull(webLauncher);
		mWebLauncher = webLauncher;
		mWebLauncher.showAddressBar(false);
		mWebLauncher.showMenuBar(false);
		mWebLauncher.showToolBar(false);
	}

	@Override
	public void navigatedUrl(String url) {
		if (mFirstNavigation.get()) {
			mWebLauncher.hide();
		}
	}

	@Override
	public void quit() {
	}

	@Override
	public void documentComplete() {
		if (mFirstNavigation.compareAndSet(true, false)) {
			mWebLauncher.show();
		}
	}
}
