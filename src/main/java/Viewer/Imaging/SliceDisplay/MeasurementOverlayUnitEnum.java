/*
 * Two length units, each carrying its display string, with a static map built once at class load
 * so that string can be turned back into its constant.
 */
package Viewer.Imaging.SliceDisplay;

import com.google.common.collect.Maps;

import java.util.Map;

public enum MeasurementOverlayUnitEnum
{
    CM("cm"),
    MM("mm");
 
    private final String unitName;

    MeasurementOverlayUnitEnum(String unitName)
    {
	this.unitName = unitName;
    }

    public String getName()
    {
	return unitName;
    }

    private static final Map unitsByName;

    static
    {
	unitsByName = Maps.newHashMap();
	for (MeasurementOverlayUnitEnum unit : MeasurementOverlayUnitEnum.values())
	{
	    unitsByName.put(unit.unitName, unit); 
	}
    }

    /**
     * Lookup is exact and case-sensitive, so "mm" gives MM, while "MM" or null gives null.
     */
    public static MeasurementOverlayUnitEnum fromString(String unitCode)
    {
	return (MeasurementOverlayUnitEnum) unitsByName.get(unitCode);
    }
}
