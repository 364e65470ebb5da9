package XmlSchema.ViewerLayoutProtocol;

import java.util.HashMap;
import java.util.Map;

/**
 * Enum-like class for indicating where cursor should start displaying data.
 */
public class InitialCursorLocation
{
    /**
     * Maps all names to their corresponding InitialCursorLocation instance.
     */
    private static Map mNameLookup = new HashMap();

    /**
     * Used for looking up an instance via the GUI's String selection.
     */
    private static Map mLabelLookup = new HashMap();

    /**
     * These fields are not final, so the identity tests in getInitialImageIndex rely on them never
     * being reassigned.
     */
    public static InitialCursorLocation BEGINNING 
        = new InitialCursorLocation("beginning", "Beginning of series");
        
    public static InitialCursorLocation MIDDLE 
        = new InitialCursorLocation("middle", "Middle of series");
        
    public static InitialCursorLocation END 
        = new InitialCursorLocation("end", "End of series");

    private final String mName;
    private final String mLabel;    


    /**
     * Private constructor for pseudo-enum.
     */
    private InitialCursorLocation(String name, String label)
    {
        mName = name;
        mLabel = label;
        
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
     * @exception IllegalArgumentException if <code>aName</code> is not a valid cursor location.
     */
    public static InitialCursorLocation getInstance(String aName)
    {
        InitialCursorLocation result = (InitialCursorLocation)mNameLookup.get(aName);

        if (result == null)
        {
            throw new IllegalArgumentException("invalid cursor location: " + aName);
        }
        
        return result;
    }

    /**
     * Return an instance corresponding to the given label.
     *
     * @exception IllegalArgumentException if aLabel is not a valid
     * cursor location label.
     */
    public static InitialCursorLocation getInstanceByLabel(String aLabel)
    {
        InitialCursorLocation result = (InitialCursorLocation)mLabelLookup.get(aLabel);

        if (result == null)
        {
            throw new IllegalArgumentException("invalid cursor location label: " + aLabel);
        }

        return result;
    }
    
    /**
     * Return the UI strings of all locations.
     */
    public static String[] getAllUiStrings()
    {
        // Order here is the order shown to the user: beginning, middle, end.
        return new String[] {
            BEGINNING.mLabel,
            MIDDLE.mLabel,
            END.mLabel
            };
    }
    
    /**
     * Return all labels.
     */
    public static String[] getAllLabels()
    {
        return getAllUiStrings();
    }

    /**
     * Determine the initial image index to be displayed, given
     * the InitialCursorLocation and the total number of images.
     */
    public static int getInitialImageIndex(InitialCursorLocation cursorLocation, int numImages) 
    {
        // Compared by identity, which works because only these three instances exist.
        if (cursorLocation == BEGINNING) {
            return 0;
        } else if (cursorLocation == MIDDLE) {
            // Rounds down toward the start: 4 images give index 1, 5 give 2. With 0 images MIDDLE
            // gives 0 and END gives -1, so callers must handle an empty series.
            return (numImages-1)/2;
        } else if (cursorLocation == END) {
            return numImages-1;
        }
        // Reached only for a null location.
        throw new IllegalStateException("Initial cursor location is not set to a valid value");
    }
}
