/*
 * Language choices for the preferences, each with the label shown in the UI and a Locale; DEFAULT
 * falls back to the JVM's default locale.
 */
package Viewer.Preferences;

import java.util.Locale;

public enum LanguageType
{

    ENGLISH("English"),
    FRENCH("Français"),
    DEFAULT("");

    private final String uiString;

    private LanguageType(String uiString)
    {
        this.uiString = uiString;
    }

    public String getUiString()
    {
        return uiString;
    }
    
    public Locale getLocale()
    {
        if (this == ENGLISH)
        {
            return Locale.ENGLISH;
        }
        else if (this == FRENCH)
        {
            return Locale.FRENCH;
        }
        else
        {
            return Locale.getDefault();
        }
    }

    /**
     * Matches the constant name, not the UI label, so "FRENCH" works but "Français" falls back to
     * DEFAULT; a null name makes valueOf throw NullPointerException, which is not caught here.
     */
    public static LanguageType lookup(String name)
    {
        try
        {
            return LanguageType.valueOf(name);
        }
        catch (IllegalArgumentException e)
        {
            return DEFAULT;
        }
    }
    
    /**
     * Inverse of getUiString; an unmatched label throws IllegalArgumentException instead of
     * falling back the way lookup does.
     */
    public static LanguageType lookupByUiString(String uiString)
    {
        for (LanguageType lt : LanguageType.values())
        {
            if (lt.getUiString().equals(uiString))
            {
                return lt;
            }
        }
        
        throw new IllegalArgumentException("Invalid LanguageType: " + uiString);
    }

    /**
     * @return an array of the UI strings of the supported languages
     */
    public static String[] getSupportedLanguages()
    {
    	// DEFAULT is left out, so only the two named languages are offered.
    	return new String[] { ENGLISH.getUiString(), FRENCH.getUiString() };
    }
}
