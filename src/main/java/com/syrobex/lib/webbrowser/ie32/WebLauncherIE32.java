/*
 * Wraps a native browser window, reached through a handle returned by nativeNewBrowser, and
 * forwards each Java call to a native method with that handle. Native code calls back into the
 * private onQuit, onNavigate and documentComplete methods, which pass events on to the single
 * registered BrowserListener. Visibility is tracked in Java as well as set natively. hide and show
 * combine off-screen moves with visibility changes, so a page can load unseen and appear later.
 */
package com.syrobex.lib.webbrowser.ie32;

import com.syrobex.lib.webbrowser.BrowserListener;
import com.syrobex.lib.webbrowser.WebLauncher;

import java.net.URL;

/**
 * Web launcher interface to Internet Explorer.
 */
public class WebLauncherIE32 implements WebLauncher {
	/**
	 * Enumeration for IE Ready State.
	 */
	public enum ReadyState {
		UNINITIALIZED,
		LOADING,
		LOADED,
		INTERACTIVE,
		COMPLETE;

		/**
		 * Maps the native ready-state integer to the enum; 1 to 4 give LOADING through COMPLETE,
		 * and any other value, including 0 or negatives, falls back to UNINITIALIZED.
		 */
		public static ReadyState get(int ready) {
			switch (ready) {
			case 1:
				return LOADING;
			case 2:
				return LOADED;
			case 3:
				return INTERACTIVE;
			case 4:
				return COMPLETE;
			default:
				return UNINITIALIZED;
			}
		}
	}

	private static native void nativeInitialize();

	private native long nativeNewBrowser(boolean isUac);
	private native void nativeNavigate(long instance, String url);
	private native void nativeSetVisible(long instance, boolean isVisible);
	private native void nativeSetHeight(long instance, long height);
	private native long nativeGetHeight(long instance);
	private native void nativeSetWidth(long instance, long width);
	private native long nativeGetWidth(long instance);
	private native void nativeSetLeft(long instance, long left);
	private native long nativeGetLeft(long instance);
	private native void nativeSetTop(long instance, long top);
	private native long nativeGetTop(long instance);
	private native void nativeShowToolBar(long instance, boolean toolBar);
	private native void nativeShowAddressBar(long instance, boolean addressBar);
	private native void nativeShowMenuBar(long instance, boolean menuBar);
	private native int nativeGetReadyState(long instance);
	private native boolean nativeClose(long instance);
	private native void nativeMoveOffScreen(long instance);
	private native void nativeMoveOnScreen(long instance);

	static {
		// Runs once when the class is initialized, before any constructor can create a native
		// browser.
		nativeInitialize();
	}

	@SuppressWarnings("UnusedDeclaration")
	// accessed via reflections in native code.  Don't remove
	private void onQuit() {
		close();
		if (mBrowserListener != null) {
			mBrowserListener.quit();
		}
	}

	@SuppressWarnings("UnusedDeclaration")
	// accessed via reflections in native code.  Don't remove
	private void onNavigate(String url) {
		// The listener may be null before setBrowserListener or after removeBrowserListener, so
		// every callback checks it first.
		if (mBrowserListener != null) {
			mBrowserListener.navigatedUrl(url);
		}
	}

	@SuppressWarnings("UnusedDeclaration")
	// accessed via reflections in native code.  Don't remove
	private void documentComplete() {
		if (mBrowserListener != null) {
			mBrowserListener.documentComplete();
		}
	}

	/**
	 * Handle to the native browser, passed to every native call; isVisible treats 0 as no browser.
	 */
	private final long mBrowserPtr;
	private BrowserListener mBrowserListener;
	/**
	 * Records the last value passed to setVisible rather than querying the native window.
	 */
	private boolean mIsVisible = false;

	public WebLauncherIE32(boolean isUac) {
		mBrowserPtr = nativeNewBrowser(isUac);
	}

	@Override
	public void post(URL url, String data) {
		// Always throws, so callers must load pages with navigate.
		throw new IllegalStateException("Not implemented");
	}

	@Override
	public void navigate(URL url) {
		// Passes the URL's string form to native code; a null URL throws NullPointerException
		// here.
		nativeNavigate(mBrowserPtr, url.toString());
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public boolean isVisible() {
		// Reports false whenever the handle is 0, even if setVisible(true) was called.
		return (mBrowserPtr != 0) && mIsVisible;
	}

	@Override
	public void setVisible(boolean isVisible) {
		mIsVisible = isVisible;
		nativeSetVisible(mBrowserPtr, isVisible);
	}

	@Override
	public boolean close() {
		return nativeClose(mBrowserPtr);
	}

	@Override
	public void setBrowserListener(BrowserListener listener) {
		mBrowserListener = listener;
	}

	@Override
	public void removeBrowserListener() {
		mBrowserListener = null;
	}

	public void setWidth(long width) {
		nativeSetWidth(mBrowserPtr, width);
	}

	public long getWidth() {
		return nativeGetWidth(mBrowserPtr);
	}

	public void setHeight(long height) {
		nativeSetHeight(mBrowserPtr, height);
	}

	public long getHeight() {
		return nativeGetHeight(mBrowserPtr);
	}

	public void setLeft(long left) {
		nativeSetLeft(mBrowserPtr, left);
	}

	public long getLeft() {
		return nativeGetLeft(mBrowserPtr);
	}

	public void setTop(long top) {
		nativeSetTop(mBrowserPtr, top);
	}

	public long getTop() {
		return nativeGetTop(mBrowserPtr);
	}

	public void showToolBar(boolean toolBar) {
		nativeShowToolBar(mBrowserPtr, toolBar);
	}

	public void showAddressBar(boolean addressBar) {
		nativeShowAddressBar(mBrowserPtr, addressBar);
	}

	public void showMenuBar(boolean menuBar) {
		nativeShowMenuBar(mBrowserPtr, menuBar);
	}

	public ReadyState getReadyState() {
		return ReadyState.get(nativeGetReadyState(mBrowserPtr));
	}

	/**
	 * Moves the window off-screen first and then marks it visible, so a page can keep loading
	 * without being seen.
	 */
	public void hide() {
		nativeMoveOffScreen(mBrowserPtr);
		setVisible(true);
	}

	public void show() {
		// Clears visibility before moving the window back on-screen and sets it again afterwards,
		// so the window only reappears once it is in place.
		setVisible(false);
		nativeMoveOnScreen(mBrowserPtr);
		setVisible(true);
	}
}
