package GuiUtilities.LookAndFeel.Theme;

/**
 * The program's themes, each made from its colour file and its override file.
 */
public enum MetalThemeFactory$Theme implements MetalThemeFactory$ThemeProvider
{
    CLASSIC("Classic", "/GuiUtilities/LookAndFeel/Theme/resources/Classic.colors", "/GuiUtilities/LookAndFeel/Theme/resources/Classic.overrides"),
    DARK("Dark", "/GuiUtilities/LookAndFeel/Theme/resources/Dark.colors", "/GuiUtilities/LookAndFeel/Theme/resources/Dark.overrides");

    /** The name under which the theme is shown and stored in the preferences. */
    public final String mName;
    private final String mColors;
    private final String mOverrides;

    private MetalThemeFactory$Theme(String name, String colors, String overrides)
    {
        mName = name;
        mColors = colors;
        mOverrides = overrides;
    }

    /** @return The theme stored under the given name; the dark theme for an unknown name. */
    public static MetalThemeFactory$Theme toTheme(String name)
    {
        for (MetalThemeFactory$Theme theme : values())
        {
            if (theme.mName.equals(name))
            {
                return theme;
            }
        }
        return DARK;
    }

    /** @return A new theme of this kind's colours. */
    public SyrobexTheme loadTheme()
    {
        return new ColoredMetalTheme(new ThemeColorMap(ColoredMetalTheme.loadColors(mColors)), mName,
            ColoredMetalTheme.loadColors(mOverrides));
    }

    public SyrobexTheme provideTheme()
    {
        return loadTheme();
    }
}
