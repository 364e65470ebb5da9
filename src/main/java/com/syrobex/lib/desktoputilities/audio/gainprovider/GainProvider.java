/*
 * Holds a gain value that callers can read and, in mutable implementations, change.
 */
package com.syrobex.lib.desktoputilities.audio.gainprovider;

public interface GainProvider {
	
	boolean isMutable();
	
	float getGain();

	void setGain(float pGain);
}
