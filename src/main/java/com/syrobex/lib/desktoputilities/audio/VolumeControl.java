package com.syrobex.lib.desktoputilities.audio;

/**
 * Abstraction over a volume level; VolumeController treats getMinimum and getMaximum as the bounds
 * for its percentage arithmetic.
 */
public interface VolumeControl {
	/**
	 * Get the current value.
	 * @return The volume level, normally a value between 0.0f and 1.0f. However, note that some volume controls
	 * might allow values outside this range.
	 * @see VolumeControl#getMinimum()
	 * @see VolumeControl#getMaximum()
	 */
	float getValue() throws VolumeControlException;

	/**
	 * Change the gain's value. Note that there might still be a small discrepancy between what this function
	 * sets and what can be returned afterwards.
	 * @param newValue The new level of volume; this is a linear scale in amplitude.
	 * @see VolumeControl#getValue()
	 */
	void setValue(float newValue) throws VolumeControlException;

	/**
	 * Get the maximum value.
	 * @return The volume control's maximum value.
	 * @see VolumeControl#getMinimum()
	 */
	float getMaximum();

	/**
	 * Get the minimum value.
	 * @return The volume control's minimum value.
	 * @see VolumeControl#getMaximum()
	 */
	float getMinimum();

	/**
	 * Get the volume control's precision.
	 * @return The volume control's precision. In other words, the smallest increment that can be added to the
	 * current value.
	 */
	float getPrecision();
}
