package XmlSchema.ViewerLayoutProtocol;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The color map mode for an uncolourized frame.
 */
public class ColourMapMode
{
    /**
     * Maps name -> instance.
     */
    private static Map mNameLookup = new LinkedHashMap();

    /**
     * Used for looking up an instance via the GUI's String selection.
     */
    private static Map mLabelLookup = new HashMap();

    /**
     * Declaration order sets the order of the name map, and so the order returned by getAllModes.
     */
    public static final ColourMapMode DICOM =
        new ColourMapMode("Dicom", "From DICOM data");
    public static final ColourMapMode INVERSE_DICOM =
        new ColourMapMode("InverseDicom", "Inverse of DICOM data");
    public static final ColourMapMode MONOCHROME1 =
        new ColourMapMode("Monochrome1", "Low pixel values as white");
    public static final ColourMapMode MONOCHROME2 =
        new ColourMapMode("Monochrome2", "Low pixel values as black");

    private String mName;
    private String mLabel;

    /**
     * Private constructor for pseudo-enum.
     */
    private ColourMapMode(String name, String label)
    {
        mName = name;
        mLabel = label;

        // Both maps must exist before the constants are built, so the static map fields have to
        // stay declared above the constants.
        mNameLookup.put(mName, this);
        mLabelLookup.put(mLabel, this);
    }

    public String toString()
    {
        return mLabel;
    }

    public String getName()
    {
        return mName;
    }

    public String getUiString()
    {
        return mLabel;
    }

    public String getLabel()
    {
        return mLabel;
    }

    /**
     * Return all possible modes.
     */
    public static ColourMapMode[] getAllModes()
    {
        // Ordered by declaration because the name map is a LinkedHashMap.
        return (ColourMapMode[])mNameLookup.values().toArray(new ColourMapMode[mNameLookup.size()]);
    }

    /**
     * Return an instance corresponding to the given name.
     *
     * @exception IllegalArgumentException if aName is not a valid name.
     */
    public static ColourMapMode getInstance(String aName)
    {
        ColourMapMode result = (ColourMapMode)mNameLookup.get(aName);

        if (result == null)
        {
            throw new IllegalArgumentException("invalid ColourMapMode name: " + aName);
        }

        return result;
    }

    /**
     * Return an instance corresponding to the given label.
     *
     * @exception IllegalArgumentException if aLabel is not a valid label.
     */
    public static ColourMapMode getInstanceByLabel(String aLabel)
    {
        ColourMapMode result = (ColourMapMode)mLabelLookup.get(aLabel);

        if (result == null)
        {
            throw new IllegalArgumentException("invalid ColourMapMode label: " + aLabel);
        }

        return result;
    }

    /**
     * Return all labels.
     */
    public static String[] getAllLabels()
    {
        // This list is in its own fixed order, different from getAllModes; a new mode must be
        // added here by hand.
        return new String[] { MONOCHROME1.mLabel, MONOCHROME2.mLabel,
                              DICOM.mLabel, INVERSE_DICOM.mLabel };
    }
}
