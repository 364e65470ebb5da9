/*
 * Holds one calibration factor shared by every image, ignoring the ImageId arguments. A
 * non-positive stored value means no factor is set, and it reads back as 1.0.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;

public class PixelSpacingCalibration implements CalibrationStore {
	/**
	 * -1 marks the factor as unset; getCalibration then returns 1.0.
	 */
	private double calibrationFactor = -1.0D;

	public PixelSpacingCalibration() {
	}

	@Override
	public void setCalibration(ImageId id_, double calibrationFactor_) {
		// Zero and negative factors are rejected, so the -1 marker can only come from the
		// initializer or clearCalibration.
		if (calibrationFactor_ <= 0.0D) {
			throw new IllegalArgumentException("Calibration factor must be positive: " + calibrationFactor_);
		} else {
			this.calibrationFactor = calibrationFactor_;
		}
	}

	@Override
	public double getCalibration(ImageId id_) {
		return this.calibrationFactor <= 0.0D ? 1.0D : this.calibrationFactor;
	}

	@Override
	public boolean hasCalibration(ImageId id_) {
		return this.calibrationFactor > 0.0D;
	}

	@Override
	public void clearCalibration(ImageId id_) {
		this.calibrationFactor = -1.0D;
	}
}
