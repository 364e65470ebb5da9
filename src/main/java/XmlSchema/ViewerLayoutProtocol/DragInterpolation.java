package XmlSchema.ViewerLayoutProtocol;

import java.util.HashMap;
import java.util.Map;

/**
 * Styles of interpolation when data is dragged into the viewer.
 */
public class DragInterpolation
{
    /**
     * Maps all names to their corresponding DragInterpolation instance.
     */
    private static Map mNameLookup = new HashMap();

    /**
     * Used for looking up an instance via the GUI's String selection.
     */
    private static Map mLabelLookup = new HashMap();

    /**
     * Name and label are the same, so both lookups accept "Fast" and "Slow".
     */
    public static final DragInterpolation FAST = new DragInterpolation("Fast", "Fast");
    public static final DragInterpolation SLOW = new DragInterpolation("Slow", "Slow");

    private final String mName;
    private final String mLabel;

    /**
     * Private constructor for pseudo-enum.
     */
    private DragInterpolation(String name, String label)
    {
        mName = name;
        mLabel = label;

        // The lookup maps are declared above the constants so they exist when the constructor
        // registers each instance.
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
     * Return an instance corresponding to the given name.
     *
     * @exception IllegalArgumentException if aName is not a valid DragInterpolation
     * enum name.
     */
    public static DragInterpolation getInstance(String aName)
    {
        DragInterpolation result = (DragInterpolation)mNameLookup.get(aName);

        if (result == null)
        {
            throw new IllegalArgumentException("invalid drag interpolation: " + aName);
        }

        return result;
    }

    /**
     * Return an instance corresponding to the given label.
     *
     * @exception IllegalArgumentException if aLabel is not a valid DragInterpolation
     * label.
     */
    public static DragInterpolation getInstanceByLabel(String aLabel)
    {
        DragInterpolation result = (DragInterpolation)mLabelLookup.get(aLabel);

        if (result == null)
        {
            throw new IllegalArgumentException("invalid drag interpolation label: " + aLabel);
        }

        return result;
    }

    /**
     * Return all labels.
     */
    public static String[] getAllLabels()
    {
        // Only these two labels are listed; a new constant must be added here as well.
        return new String[] { FAST.mLabel, SLOW.mLabel };
    }
}
