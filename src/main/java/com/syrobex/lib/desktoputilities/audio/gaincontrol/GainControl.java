package com.syrobex.lib.desktoputilities.audio.gaincontrol;

import com.syrobex.lib.desktoputilities.audio.VolumeControlException;

/**
 * Adjusts microphone gain in whole-percent steps and can restore the gain stored by a gain
 * provider.
 */
public interface GainControl {
	/**
	 * A gain control that is always the same and cannot be changed.
	 */
	public static final GainControl NULL_GAIN_CONTROL = new GainControl() {
		public void increaseGain(int percent) {
		}

		public void decreaseGain(int percent) {
		}

		public void restoreLastGain() {
		}

		public void close() {
		}

		public float getCurrentGain() {
			return 1F;
		}
	};

	/**
	 * Increase the gain by a percent.
	 */
	public void increaseGain(int percent);

	/**
	 * Decrease the gain by a percent.
	 */
	public void decreaseGain(int percent);

	/**
	 * Try to restore the gain to the last gain set using the gain provider.
	 */
	public void restoreLastGain();

	/**
	 * Return the current gain.
	 *
	 * @return the current gain.
	 * @throws VolumeControlException if the current gain could not be properly retrieved.
	 */
	public float getCurrentGain() throws VolumeControlException;

	/**
	 * Release all resources allocated to the gain control.
	 */
	public void close();

}
