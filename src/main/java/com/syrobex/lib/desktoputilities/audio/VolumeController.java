package com.syrobex.lib.desktoputilities.audio;

import com.syrobex.lib.logging.DebugUtilities;

public class VolumeController {
	private final VolumeControl mVolumeControl;

	public VolumeController(VolumeControl volumeControl) {
		mVolumeControl = volumeControl;
	}

	public VolumeControl getVolumeControl() {
		return mVolumeControl;
	}

	/**
	 * Only raises the volume; a negative or lower-than-current target just logs and leaves the
	 * volume unchanged.
	 */
	public void ensureMinimumRecordingVolume(float desiredVolume) throws VolumeControlException {
		if (shouldAdjustVolume(desiredVolume)) {
			DebugUtilities.printDebug("Ensuring that microphone volume is at least at " + desiredVolume + ".");
			setVolumeByPercent(desiredVolume);
		} else {
			DebugUtilities.printDebug(String.format(
				"Requested volume adjustment to: %1.2f was ignored. Please check that the volume is both a legal value (not negative) and " +
					"not less than the current microphone" +
					"volume.", desiredVolume));
		}
	}

	public void setVolumeByPercent(float value) throws VolumeControlException {
		setVolume(computeVolumeForPercent(value));
	}

	public float getVolumeByPercent() throws VolumeControlException {
		float upperBound = mVolumeControl.getMaximum();
		float lowerBound = mVolumeControl.getMinimum();
		float range = upperBound - lowerBound;
		// Maps the raw value into 0..1 of the range. For example, min 0, max 2, value 0.5 gives
		// 0.25. If max equals min, this divides by zero.
		return (mVolumeControl.getValue() - lowerBound) / range;
	}

	/**
	 * Wrapper for the audio system's mechanism to control the microphone's gain/volume.
	 * @param newVolume the newly requested value for the microphone's gain/volume.
	 *
	 * The change is skipped when the requested value differs from the current value
	 * by less than the precision of the volume control (with a 10% margin of that precision),
	 * since such a change cannot be applied by the control.
	 */
	private void setVolume(float newVolume) throws VolumeControlException {
		// Skips changes smaller than about 90% of one precision step. For example, with precision
		// 0.01 and a difference of 0.008, 0.008 + 0.001 < 0.01, so nothing is set.
		if (Math.abs(mVolumeControl.getValue() - newVolume) + (mVolumeControl.getPrecision() * .1f) < mVolumeControl.getPrecision()) {
			return;
		}

		DebugUtilities.printDebug(String.format("Volume was at value: %1.2f changing it to: %1.2f", mVolumeControl.getValue(), newVolume));
		mVolumeControl.setValue(newVolume);
	}

	/**
	 * Apply a percentage to the current gain and return the resulting gain value.
	 *
	 * @param percent the percentage to apply to the gain value.
	 * @return the value of the resulting new gain.
	 */
	public float adjustVolumeBy(float percent) throws VolumeControlException {
		float gain = computeVolumeForPercentAdjustment(percent);
		setVolume(gain);
		return gain;
	}

	public boolean shouldAdjustVolume(float percentage) throws VolumeControlException {
		if (percentage < 0) {
			return false;
		}

		// Compares after clamping, so a target below the 10% floor is compared at the floor.
		return (computeVolumeForPercent(percentage) > mVolumeControl.getValue());
	}

	/**
	 * Convert a percent to a value in the controls gain range.
	 * If the percentage is negative or 0 the resulting volume will be the lowest allowed volume.
	 * If the percentage is more than 1, the resulting volume will be the highest possible volume.
	 * @param percentage a value stating where the resulting volume should be within the control's allowed volume range.
	 * 0 results in being set to its minimum allowed volume, 1 in its maximum allowed volume and anything else in some
	 * where in between.
	 * @return the value to put in the control
	 */
	public float computeVolumeForPercent(float percentage) {
		float maximum = mVolumeControl.getMaximum();
		float minimum = mVolumeControl.getMinimum();
		float span = maximum - minimum;
		// Percent is a fraction of the range, not 0..100. For example, min 0, max 1, percentage
		// 0.5 gives 0.5.
		float temp = span * percentage;
		float vol = minimum + temp;
		return computeVolumeWithinBound(maximum, minimum, vol);
	}

	/**
	 * Apply a percentage to the current gain and return the resulting gain value.
	 * The result is kept between the lowest allowed volume and the highest possible volume.
	 * @param percentAdjustment the percentage to apply to the gain value.
	 * @return the value to pass to the setVolume() method.
	 */
	public float computeVolumeForPercentAdjustment(float percentAdjustment) throws VolumeControlException {
		float maximum = mVolumeControl.getMaximum();
		float minimum = mVolumeControl.getMinimum();
		float span = maximum - minimum;
		float temp = span * percentAdjustment;
		// Relative to the current value. For example, with value 0.5, range 1 and -0.2, the result
		// is 0.3 before clamping.
		float vol = mVolumeControl.getValue() + temp;
		return computeVolumeWithinBound(maximum, minimum, vol);
	}

	private static float computeVolumeWithinBound(float maximum, float minimum, float volume) {
		float controlMinimum = calculateControlMinimum(minimum, maximum - minimum);
		// Clamped to [min + 10% of range, max]. For example, with range 0..1, -0.5 becomes 0.1 and
		// 1.4 becomes 1.
		return Math.min(Math.max(volume, controlMinimum), maximum);
	}

	private static float calculateControlMinimum(float minimum, float range) {
		return minimum + (0.1f * range);
	}

}
