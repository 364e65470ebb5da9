package MelvaVo;

import com.syrobex.lib.imaging.ImageId;

/**
 * Holds one calibration value per ImageId, which can be set, read, tested and cleared.
 */
public interface CalibrationStore {
	
	void setCalibration(ImageId id, double calibration);
	
	double getCalibration(ImageId id);
	
	boolean hasCalibration(ImageId id);
	
	/** removes any stored calibration for the given id */
	void clearCalibration(ImageId id);

}
