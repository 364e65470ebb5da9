/*
 * Keeps the gain given at construction. Reads use the parent's field, but isMutable reports false
 * and setGain always throws.
 */
package com.syrobex.lib.desktoputilities.audio.gainprovider;

public class ImmutableGainProvider extends MutableGainProvider {
	
	public ImmutableGainProvider(final float pGain) {
		super(pGain);
	}

	@Override
	public boolean isMutable() {
		return false;
	}
	
	@Override
	public void setGain(final float pGain) throws UnsupportedOperationException {
		throw new UnsupportedOperationException("Attempt made to modify the gain of an immutable gain provider");
	}
}
