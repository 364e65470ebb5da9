/*
 * Reports how many bytes are waiting, so they can be skipped.
 */
package com.syrobex.lib.desktoputilities.audio.processor;

public interface AvailableBytesProvider {
	
	int available();
}
