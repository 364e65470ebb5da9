package GuiUtilities.LookAndFeel.Theme;

import com.syrobex.lib.guiutilities.localization.LocalizedObject;

/**
 * The program's themes, each made from its colour file and its override file.
 */
public enum MetalThemeFactoryTheme implements MetalThemeFactoryThemeProvider, LocalizedObject
{
    /**
     * A mName is stored in the preferences. Renaming a theme makes old preferences fall back to
     * DARK.
     */
    CLASSIC("Classic", "Metal colours", "/GuiUtilities/LookAndFeel/Theme/resources/Classic.colors", "/GuiUtilities/LookAndFeel/Theme/resources/Classic.overrides"),
    DARK("Dark", "light text on dark grey", "/GuiUtilities/LookAndFeel/Theme/resources/Dark.colors", "/GuiUtilities/LookAndFeel/Theme/resources/Dark.overrides");

    /** The name under which the theme is shown and stored in the preferences. */
    public final String mName;
    /** What the theme looks like, shown beside its name. */
    public final String mDescription;
    private final String mColors;
    private final String mOverrides;

    private MetalThemeFactoryTheme(String name, String description, String colors, String overrides)
    {
        mName = name;
        mDescription = description;
        mColors = colors;
        mOverrides = overrides;
    }

    /** @return The theme stored under the given name; the dark theme for an unknown name. */
    public static MetalThemeFactoryTheme toTheme(String name)
    {
        // This is an exact, case-sensitive match on mName. Null and unknown names fall through to
        // DARK.
        for (MetalThemeFactoryTheme theme : values())
        {
            if (theme.mName.equals(name))
            {
                return theme;
            }
        }
        return DARK;
    }

    public String getUiString()
    {
        return mName;
    }

    /** @return A new theme of this kind's colours. */
    public SyrobexTheme loadTheme()
    {
        // Both resource files are read again on every call, so each call gives a new theme. The
        // colour file fills the map and the override file is passed as read.
        return new ColoredMetalTheme(new ThemeColorMap(ColoredMetalTheme.loadColors(mColors)), mName,
            ColoredMetalTheme.loadColors(mOverrides));
    }

    /**
     * Always loads a new theme rather than reusing one.
     */
    public SyrobexTheme provideTheme()
    {
        return loadTheme();
    }
}
