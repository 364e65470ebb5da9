/*
 * A synchronized on/off flag; each change wakes every thread waiting on this object's monitor.
 */
package com.syrobex.lib.desktoputilities.audio;

public class PauseLock {
	private boolean mIsLocked;
	
	public synchronized void lock() {
		mIsLocked = true;
		notifyAll();
	}

	public synchronized void releaseLock() {
		mIsLocked = false;
		notifyAll();
	}
	
	public synchronized boolean isLocked() {
		return mIsLocked;
	}
}
