package GuiUtilities.LookAndFeel.Theme;

/**
 * The program's themes, each made from its colour file and its override file.
 */
public enum MetalThemeFactory$Theme implements MetalThemeFactory$ThemeProvider
{
    CLASSIC("Classic", "/GuiUtilities/LookAndFeel/Theme/resources/Classic.colors", "/GuiUtilities/LookAndFeel/Theme/resources/Classic.overrides"),
    DARK("Dark", "/GuiUtilities/LookAndFeel/Theme/resources/Dark.colors", "/GuiUtilities/LookAndFeel/Theme/resources/Dark.overrides");

    private final String mName;
    private final String mColors;
    private final String mOverrides;

    private MetalThemeFactory$Theme(String name, String colors, String overrides)
    {
        mName = name;
        mColors = colors;
        mOverrides = overrides;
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
