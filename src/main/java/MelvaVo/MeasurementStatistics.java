/*
 * Holds the raw area, mean and standard deviation of a measurement together with unit names and
 * scale factors, and exposes them as three indexed results, each with a label, a scaled value and
 * a unit. Values are stored unscaled and scaled on every read, so setAreaUnits changes later
 * getValue results without touching the stored area. Index 0 is area, 1 is mean and 2 is SD; any
 * other index throws ArrayIndexOutOfBoundsException.
 */
package MelvaVo;

/**
 * Recorded statistics about a measurement. Measurements can be
 * copied on demand using the copy constructor.
 *
 */
public class MeasurementStatistics {
    /**
     * The only public index, so callers can single out the area result.
     */
    public static final int AREA_INDEX = 0;

    private static final int MEAN_INDEX = 1;
    private static final int SD_INDEX = 2;

    private String areaUnit;
    private double areaScale;
    private String unit;
    /**
     * Multiplies both the mean and the SD when they are read.
     */
    private double valueScale;

    private double area;
    private double mean;
    private double sd;

    public MeasurementStatistics(String areaUnit, double areaScale, String unit, double valueScale) {
        this.areaUnit = areaUnit;
        this.areaScale = areaScale;
        this.unit = unit;
        this.valueScale = valueScale;
    }

    /**
     * Copies all seven fields, so later setters on either object do not affect the other.
     */
    public MeasurementStatistics(MeasurementStatistics copy) {
        this(copy.areaUnit, copy.areaScale, copy.unit, copy.valueScale);

        area = copy.area;
        mean = copy.mean;
        sd = copy.sd;
    }

    public void setAreaUnits(String areaUnit, double areaScale) {
        this.areaUnit = areaUnit;
        this.areaScale = areaScale;
    }

    public void setArea(double area) {
        this.area = area;
    }

    public void setMean(double mean) {
        this.mean = mean;
    }

    public void setSd(double sd) {
        this.sd = sd;
    }

    /**
     * Fixed at 3, matching the three cases in each switch; checkIndex uses it as the exclusive
     * upper bound.
     */
    public int getResultCount() {
        return 3;
    }

    public String getLabel(int resultIndex) {
        checkIndex(resultIndex);

        switch (resultIndex) {
        case AREA_INDEX:
            return "Area";
        case MEAN_INDEX:
            return "Mean";
        case SD_INDEX:
            return "SD";
        }

        // Reached only if an index passes checkIndex without matching a case, which cannot happen
        // for 0 to 2.
        throw new IllegalStateException();
    }

    public double getValue(int resultIndex) {
        checkIndex(resultIndex);

        switch (resultIndex) {
        case AREA_INDEX:
            // For example, an area of 200 with an areaScale of 0.01 returns 2.0.
            return area * areaScale;
        case MEAN_INDEX:
            return mean * valueScale;
        case SD_INDEX:
            return sd * valueScale;
        }

        throw new IllegalStateException();
    }

    public String getUnits(int resultIndex) {
        checkIndex(resultIndex);

        switch (resultIndex) {
        case AREA_INDEX:
            return areaUnit;
        case MEAN_INDEX:
            // Mean and SD share the value unit.
            return unit;
        case SD_INDEX:
            return unit;
        }

        throw new IllegalStateException();
    }

    private void checkIndex(int resultIndex) {
        int resultCount = getResultCount();

        if (resultIndex < 0 || resultIndex >= resultCount) {
            throw new ArrayIndexOutOfBoundsException("Measurement result index " + resultIndex
                    + " is out of range [0, " + resultCount + "]" + " ");
        }
    }
}
