package MelvaVo;

import com.syrobex.lib.imaging.ImageId;

/**
 * Singleton for images that cannot be calibrated. Every image reports factor 1 and not calibrated,
 * setCalibration always throws, and clearCalibration does nothing.
 */
public class NoCalibration
		implements CalibrationStore
{
	private static final CalibrationStore INSTANCE = new NoCalibration();

	private NoCalibration()
	{
	}

	public static CalibrationStore getInstance()
	{
		return INSTANCE;
	}

	@Override
	public void setCalibration(ImageId id, double referenceThickness)
	{
		throw new IllegalStateException("Image cannot be calibrated");
	}

	@Override
	public double getCalibration(ImageId id)
	{
		return 1d;
	}

	@Override
	public boolean hasCalibration(ImageId id)
	{
		return false;
	}

	@Override
	public void clearCalibration(ImageId id)
	{
	}
}
