/*
 * Defines a fixed set of window/level presets as a pseudo-enum, and each preset registers itself
 * by its internal name in a static map as it is constructed. getInstance looks presets up by that
 * name, while getAllSettings returns them in a fixed display order that starts with DICOM.
 */
package XmlSchema.ViewerLayoutProtocol;

import java.util.HashMap;
import java.util.Map;

/**
 * Types of window/level settings.
 */
public class WindowLevelSetting
{
    public static String mId = "$Id$";

    // Name -> WindowLevelSetting map.
    private static Map mNameMap = new HashMap();

    // Automatic window/level presets.
    public static final WindowLevelSetting AUTO_LOW
            = new WindowLevelSetting("auto_low", "Auto: Low Contrast");
    public static final WindowLevelSetting AUTO_MEDIUM
            = new WindowLevelSetting("auto_medium", "Auto: Medium Contrast");
    public static final WindowLevelSetting AUTO_HIGH
            = new WindowLevelSetting("auto_high", "Auto: High Contrast");
    
    // Fill the whole range (data type) of pixel values
    public static final WindowLevelSetting FULL_RANGE
            = new WindowLevelSetting("full_range", "Full Range");
    public static final WindowLevelSetting DICOM
            = new WindowLevelSetting("dicom", "From DICOM data");

    // internal uniquely assigned name
    private final String mName;
    // end user display
    private final String mLabel;
    
    private WindowLevelSetting(String name, String label) 
    {
        mName = name;
        mLabel = label;
        
         // The map must be initialised before the constants, because static initialisers run in
         // textual order; if it were declared below them, this put would throw
         // NullPointerException.
         mNameMap.put(mName, this);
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
    
    public static WindowLevelSetting getInstance(String wlName)
    {
        // Returns null for an unknown or null name instead of throwing.
        return (WindowLevelSetting)mNameMap.get(wlName);
    }
    
    public static WindowLevelSetting[] getAllSettings()
    {
        return new WindowLevelSetting[] {
            DICOM, AUTO_LOW, AUTO_MEDIUM, AUTO_HIGH, FULL_RANGE
        };
    }
}
