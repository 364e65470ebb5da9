/*
 * Adapts a CaptureRecorder's microphone gain to the VolumeControl interface. setValue and getValue
 * pass straight through to setAudioGain and getAudioGain, turning any CaptureRecorderException
 * into a VolumeControlException, while the fixed getters report the gain range and step.
 */
package com.syrobex.rwl.integration.multimethodreporting.multimodal;

import com.syrobex.lib.desktoputilities.audio.VolumeControl;
import com.syrobex.lib.desktoputilities.audio.VolumeControlException;
import com.syrobex.rwl.integration.multimethodreporting.mmodal.audio.CaptureRecorder;
import com.syrobex.rwl.integration.multimethodreporting.mmodal.audio.CaptureRecorderException;

/**
 * {@link VolumeControl} implementation controlling a {@link CaptureRecorder} microphone recording volume.
 */
public class MultiModalVolumeControl implements VolumeControl {
	private final CaptureRecorder  mCaptureRecorder;

	public MultiModalVolumeControl(CaptureRecorder captureRecorder) {
		super();
		mCaptureRecorder = captureRecorder;
	}

	@Override
	public void setValue(float value) throws VolumeControlException {
		try {
			mCaptureRecorder.setAudioGain(value);
		} catch (final CaptureRecorderException mmodalCaptureException) {
			// The recorder exception is passed as the cause so its detail stays on the stack
			// trace.
			throw new VolumeControlException("An error occurred while setting recorder volume level.", mmodalCaptureException);
		}
	}

	@Override
	public float getValue() throws VolumeControlException {
		try {
			return mCaptureRecorder.getAudioGain();
		} catch (final CaptureRecorderException mmodalCaptureException) {
			throw new VolumeControlException("An error occurred while getting the actual audio gain.",
					mmodalCaptureException);
		}
	}

	/**
	 * A step of 0.01 across the fixed range from getMinimum 0 to getMaximum 1.0 gives 100
	 * increments between the ends.
	 */
	@Override
	public float getPrecision() {
		return 0.01f;
	}

	@Override
	public float getMinimum() {
		return 0;
	}

	@Override
	public float getMaximum() {
		return 1.0f;
	}
}
