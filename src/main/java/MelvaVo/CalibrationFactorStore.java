package MelvaVo;

import com.syrobex.lib.imaging.ImageId;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Map-backed store for calibration factors for measurements of various image stacks.
 * Factors default to 1.0
 */
public class CalibrationFactorStore implements CalibrationStore
{
    /**
     * Synchronized so factors can be set and read from different threads. Values are stored as
     * boxed Double.
     */
    final private Map factors = Collections.synchronizedMap(new HashMap());

    /**
     * Set the calibration factor for a particular image. Factors must be positive.
     *
     * @param key The image for which the factor applies.
     * @param factor The new calibration factor.
     */
    @Override
    public void setCalibration(ImageId key, double factor)
    {
        // Zero and negative factors are rejected, which is what lets getCalibration promise
        // a positive result.
        if (factor <= 0)
        {
            throw new IllegalArgumentException("Calibration factor must be positive: " + factor);
        }

        factors.put(key, new Double(factor));
    }

    /**
     * Returns 1 if there is no factor currently registered for this ID, otherwise returns the
     * value, guaranteed positive.
     */
    @Override
    public double getCalibration(ImageId key)
    {
        Double result = (Double)factors.get(key);
        // An unset key gives 1.0, the neutral factor, so callers can multiply without checking
        // first.
        return result == null ? 1.0 : result.doubleValue();
    }

    @Override
    public boolean hasCalibration(ImageId key)
    {
        // Tells an explicitly stored 1.0 apart from the default.
        return factors.containsKey(key);
    }

    @Override
    public void clearCalibration(ImageId key)
    {
        factors.remove(key);
    }
}
