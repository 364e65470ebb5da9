/*
 * Ordered states; getNextState advances one step and stays at COMPLETE.
 */
package com.syrobex.lib.waveletclient;

public enum RoiState {

	PENDING,
	REQUESTED,
	COMPLETE;

	public RoiState getNextState() {
		int nextStateOrdinal = Math.min(this.values().length - 1, this.ordinal() + 1);
		return this.values()[nextStateOrdinal];
	}

}
