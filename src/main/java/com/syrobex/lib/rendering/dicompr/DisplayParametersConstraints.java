/*
 * Immutable pair of flags saying how parsed display parameters must be applied: whether the
 * modality LUT was ignored and whether scale-to-fit is forced. The nested builder holds mutable
 * copies of the same flags, false until set, and build copies their current values into a new
 * instance, so later setter calls leave built objects unchanged.
 */
package com.syrobex.lib.rendering.dicompr;

public class DisplayParametersConstraints {
	private final boolean mIsModalityLutIgnored;
	private final boolean mIsForcedScaleToFit;

	public DisplayParametersConstraints(boolean isModalityLutIgnored, boolean isForcedScaleToFit) {
		this.mIsModalityLutIgnored = isModalityLutIgnored;
		this.mIsForcedScaleToFit = isForcedScaleToFit;
	}

	public static DisplayParametersConstraintsBuilder builder() {
		return new DisplayParametersConstraintsBuilder();
	}

	public boolean isModalityLutIgnored() {
		return mIsModalityLutIgnored;
	}

	public boolean isForcedScaleToFit() {
		return mIsForcedScaleToFit;
	}

	public static class DisplayParametersConstraintsBuilder {
		private boolean mIsModalityLutIgnored;
		private boolean mIsForcedScaleToFit;

		public DisplayParametersConstraints build() {
			return new DisplayParametersConstraints(mIsModalityLutIgnored, mIsForcedScaleToFit);
		}

		public void setModalityLutIgnored(boolean isModalityLutIgnored) {
			this.mIsModalityLutIgnored = isModalityLutIgnored;
		}

		public void setForcedScaleToFit(boolean isForcedScaleToFit) {
			this.mIsForcedScaleToFit = isForcedScaleToFit;
		}

	}
}
