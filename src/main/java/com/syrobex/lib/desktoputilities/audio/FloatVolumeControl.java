/*
 * Adapts a javax.sound FloatControl to VolumeControl by forwarding the getters and setValue
 * straight to it, with no scaling or range checks.
 */
package com.syrobex.lib.desktoputilities.audio;

import javax.sound.sampled.FloatControl;

public final class FloatVolumeControl implements VolumeControl {
	
	private final FloatControl mFloatControl;
	
	public FloatVolumeControl(FloatControl floatControl) {
		mFloatControl = floatControl;
	}

	public float getValue() {
		return mFloatControl.getValue();
	}

	public float getMinimum() {
		return mFloatControl.getMinimum();
	}

	public float getMaximum() {
		return mFloatControl.getMaximum();
	}

	public float getPrecision() {
		return mFloatControl.getPrecision();
	}

	public void setValue(float newValue) {
		mFloatControl.setValue(newValue);
	}

}
