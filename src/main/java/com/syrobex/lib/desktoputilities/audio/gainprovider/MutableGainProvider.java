/*
 * Stores a gain that any thread may read or replace. The no-argument constructor starts at the
 * default microphone gain.
 */
package com.syrobex.lib.desktoputilities.audio.gainprovider;

public class MutableGainProvider implements GainProvider {
	
	/**
	 * Volatile, so a gain set on one thread is seen by readers on other threads.
	 */
	private volatile float mGain;
	
	public MutableGainProvider() {
		this(GainProviderUtilities.DEFAULT_MICROPHONE_GAIN);
	}
	
	public MutableGainProvider(final float pGain) {
		mGain = pGain;
	}

	@Override
	public boolean isMutable() {
		return true;
	}
	
	@Override
	public float getGain() {
		return mGain;
	}

	@Override
	public void setGain(final float pGain) {
		mGain = pGain;
	}
}
