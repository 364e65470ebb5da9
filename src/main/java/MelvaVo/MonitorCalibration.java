/*
 * Stores the screen position, size and calibration factor of one monitor, identified by its device
 * ID string. Instances come from a live GraphicsDevice, which starts uncalibrated at 0, or from a
 * pipe-separated string. serialize writes the same seven fields in the order that parse reads
 * them, so the two round-trip.
 */
package MelvaVo;

import StringUtilities.StringJoin;
import StringUtilities.StringSplit;

import com.syrobex.lib.logging.DebugManager;

import java.awt.GraphicsDevice;
import java.awt.Rectangle;
import java.util.List;

public class MonitorCalibration {
    private static final String SEPARATOR = "|";

    private final String monitorId;
    private final String description;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private double calibration;
    private final Rectangle bounds;

    public MonitorCalibration(String id, String description, int x, int y, int width, int height, double calibration) {
        // The ID is the only field that is checked. A null description or a zero size is accepted.
        if (id == null) {
            throw new IllegalArgumentException("id cannot be null");
        }

        this.monitorId = id;
        this.description = description;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.calibration = calibration;
        // Built once from the final coordinates, so getBounds always matches x, y, width and
        // height.
        bounds = new Rectangle(x, y, width, height);
    }
    
    /**
     * Compares geometry only. Two monitors with different IDs or calibrations but the same
     * rectangle count as the same bounds.
     */
    public boolean isSameBounds(final MonitorCalibration that) {
    	if (that == null) {
    		return false;
    	}
    	
    	return this.x == that.x &&
    			this.y == that.y &&
    			this.width == that.width &&
    			this.height == that.height;
    }

    /**
     * Returns null for a device with no ID. The index only labels the description; for example, i
     * = 2 gives "Monitor 2".
     */
    public static MonitorCalibration fromDevice(GraphicsDevice device, int i) {
        final String id = device.getIDstring();
        if (id == null) {
            return null;
        }

        final Rectangle region = device.getDefaultConfiguration().getBounds();

        return new MonitorCalibration(id, "Monitor " + i, region.x, region.y, region.width, region.height, 0);
    }

    public static MonitorCalibration parse(String string) {
        // Expects fields in serialize order, for example "ID|Monitor 1|0|0|1920|1080|0.25" gives x
        // 0, y 0, width 1920, height 1080 and calibration 0.25. A description containing the
        // separator changes the field count and is rejected.
        final List values = StringSplit.split(string, SEPARATOR);
        if (values.size() != 7 ) {
            DebugManager.getDefault().printError("Incorrect number of paramater(" + values.size() + ") for screen calibration: " + string + ". Should be " + 7);
            return null;
        }

        // Non-numeric coordinates or calibration are logged, and null is returned rather than the
        // exception being thrown.
        try {
            return new MonitorCalibration((String)values.get(0), (String)values.get(1),
                                Integer.parseInt((String)values.get(2)),
                                Integer.parseInt((String)values.get(3)),
                                Integer.parseInt((String)values.get(4)),
                                Integer.parseInt((String)values.get(5)),
                                Double.parseDouble((String)values.get(6)));
        } catch (NumberFormatException numEx) {
            DebugManager.getDefault().printException("Invalid screen calibration: " + string, numEx);
            return null;
        }
    }

    public String serialize() {
        return StringJoin.arrayJoin(
                new Object[]{monitorId, description, x, y, width, height, calibration},
                SEPARATOR);
    }

    public String getId() {
        return monitorId;
    }

    public String getDescription() {
        return description;
    }

    public double getCalibration() {
        return calibration;
    }

    public void setCalibration(double calibration) {
        this.calibration = calibration;
    }

    public Rectangle getBounds() {
        return bounds;
    }

    /**
     * Zero and negative values both count as uncalibrated, and 0 is what fromDevice assigns.
     */
    public boolean isCalibrated() {
        return calibration > 0;
    }

    public String toString() {
        return "Monitor( " + monitorId + " ): " + width + "x" + height + " at (" + x + ", " + y + ")";
    }
}
