package XmlSchema.ViewerLayoutProtocol;

import java.util.HashMap;
import java.util.Map;

/**
 * Various modes for a linked reference line's display.
 * <p>
 * Note: the names of these ReferenceLineModes are persistent and should not
 * be changed.
 */
public class ReferenceLineMode
{
    /**
     * The label map is filled but not read here; lookup is by name only.
     */
    private static Map mNameLookup = new HashMap();
    private static Map mLabelLookup = new HashMap();

    // These classes define their name (internal) and their
    // label (user interface).  Three methods exist to access these based on
    // the different names.
    public static final ReferenceLineMode BOUNDS =
        new ReferenceLineMode("bounds", "Show boundary lines");
    public static final ReferenceLineMode CURRENT =
        new ReferenceLineMode("current", "Show current line only");

    private final String mName;
    private final String mLabel;

    // Private constructor for pseudo-enum - this creates ReferenceLineModes.
    private ReferenceLineMode(String name, String label)
    {
        mName = name;
        mLabel = label;

        mNameLookup.put(mName, this);
        mLabelLookup.put(mLabel, this);
    }

    /**
     * Returns the name, not the label as the other pseudo-enums do, so names written out through
     * toString are the persistent values.
     */
    public String toString()
    {
        return mName;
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
     * @exception IllegalArgumentException if name is not a valid ReferenceLineMode
     * name.
     */
    public static ReferenceLineMode getInstance(String name)
    {
        ReferenceLineMode inst = (ReferenceLineMode)mNameLookup.get(name);

        if (inst == null)
        {
            throw new IllegalArgumentException("invalid ReferenceLineMode name: " + name);
        }

        return inst;
    }

    /**
     * Return all ReferenceLineMode instances.
     */
    public static ReferenceLineMode[] getAllModes()
    {
        // A new mode must be added here as well as declared.
        return new ReferenceLineMode[] { BOUNDS, CURRENT };
    }
}
