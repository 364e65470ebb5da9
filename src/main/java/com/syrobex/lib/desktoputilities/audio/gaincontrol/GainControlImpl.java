/*
 * Adjusts a microphone line's VOLUME control in percent steps within fixed bounds, and stores each
 * new gain in a GainProvider so it can be reapplied later. Instances come only from
 * createGainControl, which rejects bounds where the maximum is not above the minimum. increaseGain
 * and decreaseGain read the control's raw value, compare it with those bounds, then delegate to
 * RecorderUtilities and store the gain it returns. restoreLastGain pushes the provider's gain back
 * onto the line. Failures from RecorderUtilities are logged, not thrown.
 */
package com.syrobex.lib.desktoputilities.audio.gaincontrol;

import com.syrobex.lib.desktoputilities.audio.RecorderUtilities;
import com.syrobex.lib.desktoputilities.audio.VolumeControlException;
import com.syrobex.lib.desktoputilities.audio.gainprovider.GainProvider;
import com.syrobex.lib.logging.DebugUtilities;

import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;

public class GainControlImpl implements GainControl {
	private final Line mMicGainControlLine;
	private final float mMinimumGain;
	private final float mMaximumGain;
	private final GainProvider mInitialGainProvider;

	private GainControlImpl(Line micGainControlLine, float minimumGain,
	                        float maximumGain, GainProvider initialGainProvider) {
		mMicGainControlLine = micGainControlLine;
		mMaximumGain = maximumGain;
		mMinimumGain = minimumGain;
		mInitialGainProvider = initialGainProvider;
	}

	public void decreaseGain(int percent) {
		float currentGain = extractAbsoluteGain();
		// Only the current value is checked against the minimum before adjusting, not the value
		// that results.
		if (currentGain > mMinimumGain) {
			DebugUtilities.printTrace("Decreasing the gain by " + percent
				+ " percent (current gain is " + currentGain + ").");
			doGainAdjustment(-percent);
			DebugUtilities.printTrace("New gain is " + extractAbsoluteGain() + ".");
		} else {
			// At or below the minimum, the gain is reset to the provider's stored value instead of
			// being lowered further.
			restoreLastGain();
			DebugUtilities.printTrace("Cannot decrease gain, the current gain, "
				+ currentGain + ", is already at its minimum value ("
				+ mMinimumGain + ").");
		}
	}

	private float extractAbsoluteGain() {
		// This is the raw control value in the control's own units, used for the bound checks.
		// getControl throws IllegalArgumentException if the line has no VOLUME control.
		return ((FloatControl) mMicGainControlLine.getControl(FloatControl.Type.VOLUME)).getValue();
	}

	public void increaseGain(int percent) {
		float currentGain = extractAbsoluteGain();
		if (currentGain < mMaximumGain) {
			DebugUtilities.printTrace("Increasing the gain by " + percent
				+ " percent (current gain is " + currentGain + ").");
			doGainAdjustment(percent);
			DebugUtilities.printTrace("New gain is " + extractAbsoluteGain() + ".");
		} else {
			DebugUtilities.printTrace("Cannot increase gain, the current gain, "
				+ currentGain + ", is already at its maximum value ("
				+ mMaximumGain + ").");
		}
	}

	public void restoreLastGain() {
		float gain = mInitialGainProvider.getGain();
		DebugUtilities.printDebug("Restoring the gain to the last value of " + gain + ".");
		try {
			RecorderUtilities.setVolumeByPercent(mMicGainControlLine, gain);
		}
		catch (IllegalArgumentException e) {
			printRestoreLastGainException(gain, e);
		}
		catch (VolumeControlException e) {
			printRestoreLastGainException(gain, e);
		}
	}

	public void close() {
		mMicGainControlLine.close();
	}

	public float getCurrentGain() throws VolumeControlException {
		return RecorderUtilities.getVolumeByPercent(mMicGainControlLine);
	}

	public static GainControl createGainControl(Line micGainControlLine,
	                                            float minimumGain, float maximumGain,
	                                            GainProvider initialGainProvider) throws GainControlException {
		// The comparison is strict, so equal bounds such as 0.5 and 0.5 are rejected.
		if (maximumGain > minimumGain) {
			return new GainControlImpl(micGainControlLine, minimumGain, maximumGain, initialGainProvider);
		}
		throw new GainControlException(
			"The maximum gain has to be greater than the minimum gain.");
	}

	private void doGainAdjustment(int percent) {
		try {
			// The integer percent becomes a fraction, so 5 is passed as 0.05f and -5 as -0.05f.
			float gain = RecorderUtilities.adjustVolumeBy(mMicGainControlLine, (percent) / 100f);
			// The gain is stored only after the adjustment succeeds, so on failure the provider
			// keeps its earlier gain.
			mInitialGainProvider.setGain(gain);
		}
		catch (IllegalArgumentException e) {
			printGainAdjustmentException(percent, e);
		}
		catch (VolumeControlException e) {
			printGainAdjustmentException(percent, e);
		}
	}

	private static void printGainAdjustmentException(int percent, Exception e) {
		DebugUtilities.printException("Cannot apply the following gain adjustment " + percent
			+ "%.", e);
	}

	private static void printRestoreLastGainException(float gain, Exception e) {
		DebugUtilities.printException("Cannot restore gain to "
			+ (int) (gain * 100) + "%.", e);
	}
}
