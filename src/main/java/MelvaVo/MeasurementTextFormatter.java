/*
 * Turns a measurement's results into display text, one string per result, converting centimetre
 * values and unit labels to millimetres when the chosen display unit is MM. Results of ellipse,
 * orthogonal, freehand ROI and linear tools are joined into a single comma-separated line. For
 * those tools getMeasurementCount returns 1, so it matches the size of the list formatMeasurements
 * returns.
 */
package MelvaVo;

import StringUtilities.PrintfFormat;
import StringUtilities.StringCheck;
import StringUtilities.StringJoin;

import Viewer.Imaging.SliceDisplay.MeasurementOverlayUnitEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MeasurementTextFormatter
{
    public static final String CUBIC_MM = "cubic mm";
    public static final String SQ_MM = "sq. mm";
    public static final String MM = "mm";

    /**
     * Renders every value with two decimal places.
     */
    private final PrintfFormat formatter;

    public MeasurementTextFormatter()
    {
        this.formatter = new PrintfFormat("%.2f");
    }

    public int getMeasurementCount(Measurement measurement)
    {
        if (isGroupedMeasurement(measurement)) {
            return 1;
        } else {
            return measurement.getResultCount();
        }
    }

    public List formatMeasurements(Measurement measurement, ValueSnapshot defaultUnits)
    {
        List results = new ArrayList();

        int count = measurement.getResultCount();
        // A null unit choice falls back to CM, which leaves values and labels unchanged.
        ValueSnapshot unitsTemp = unitOrDefault(defaultUnits);
        for (int i = 0; i < count; i++) {
            double value = measurement.getResultValue(i);
            String unit = measurement.getResultUnit(i);
            // Value and label are both converted from the original unit, so the value is converted
            // before unit is replaced; with MM, 2.5 and "sq. cm" become 250.0 and "sq. mm".
            // snapshot() must return a MeasurementOverlayUnitEnum or the cast fails.
            value = convertValue(value, unit, (MeasurementOverlayUnitEnum) unitsTemp.snapshot());
            unit = convertUnitLabel(unit, (MeasurementOverlayUnitEnum) unitsTemp.snapshot());
            String name = measurement.getResultName(i);
            results.add(formatMeasurement(name, value, unit));
        }
        if (isGroupedMeasurement(measurement)) {
            // Example: "Width: 12.00 mm" and "Height: 8.00 mm" become the single entry "Width:
            // 12.00 mm, Height: 8.00 mm".
            return Collections.singletonList(StringJoin.listJoin(results, ", "));
        } else {
            return results;
        }
    }

    private static ValueSnapshot unitOrDefault(ValueSnapshot defaultUnits)
    {
        if (defaultUnits != null) {
            return defaultUnits;
        } else {
            return new ValueSnapshot() {
                public MeasurementOverlayUnitEnum defaultUnit(){
                    return MeasurementOverlayUnitEnum.CM;
                }

                @Override
                public boolean hasValue()
                {
                    return true;
                }

                @Override
                public Object snapshot()
                {
                    return defaultUnit();
                }
            };
        }
    }

    private static String convertUnitLabel(String unit, MeasurementOverlayUnitEnum defaultUnit)
    {
        // Blank units are returned as given; any display unit other than MM also keeps the label.
        if (StringCheck.isStringBlank(unit)) {
            return unit;
        }
        if (defaultUnit == MeasurementOverlayUnitEnum.CM) {
            return unit;
        } else if (defaultUnit == MeasurementOverlayUnitEnum.MM) {
            return toMillimeterUnit(unit);
        }

        return unit;
    }

    private static String toMillimeterUnit(String unit)
    {
        // Matching here is case-sensitive, so only these three exact labels are renamed.
        if (unit.equals("cm")) {
            return MM;
        } else if (unit.equals("sq. cm")) {
            return SQ_MM;
        } else if (unit.equals("cubic cm")) {
            return CUBIC_MM;
        }
        return unit;
    }

    private static double convertValue(double value, String unit, MeasurementOverlayUnitEnum defaultUnit)
    {
        if (StringCheck.isStringBlank(unit)) {
            return value;
        }
        if (defaultUnit == MeasurementOverlayUnitEnum.CM) {
            return value;
        } else if (defaultUnit == MeasurementOverlayUnitEnum.MM) {
            return toMillimeters(value, unit);
        }

        return value;
    }

    private static double toMillimeters(double value, String unit)
    {
        // Factors are 10, 100 and 1000 for length, area and volume; unit matching here ignores
        // case.
        if (unit.equalsIgnoreCase("cm")) {
            return value * 10.0;
        } else if (unit.equalsIgnoreCase("sq. cm")) {
            return value * 100.0;
        } else if (unit.equalsIgnoreCase("cubic cm")) {
            return value * 1000.0;
        }

        return value;
    }

    public String formatMeasurement(String name, double value, String unit)
    {
        StringBuffer text = new StringBuffer();
        text.append(name);
        // A NaN value yields the name alone, and an empty unit adds no trailing space, as in
        // "Angle: 30.00".
        if (!Double.isNaN(value)) {
            text.append(": ");
            text.append(this.formatter.sprintf(value));
            if (unit.length() > 0) {
                text.append(" ");
                text.append(unit);
            }
        }
        return text.toString();
    }

    private static boolean isGroupedMeasurement(Measurement measurement)
    {
        // Adding a tool class here folds its results into one line and makes it count as one
        // measurement.
        return measurement instanceof EllipseMeasurementTool
                || measurement instanceof OrthogonalMeasurementTool
                || measurement instanceof FreehandRoiMeasurement || measurement instanceof LinearMeasurementTool;
    }
}
