package GuiUtilities.LookAndFeel.Theme;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory for constructing themes.
 */
public class MetalThemeFactory
{
	/** Classic Theme colors. */
	private static final String CLASSIC_THEME = "/GuiUtilities/LookAndFeel/Theme/resources/Classic.colors";
	/** Dark Theme colors. */
	private static final String DARK_THEME = "/GuiUtilities/LookAndFeel/Theme/resources/Dark.colors";
	/** Dark Theme override colors. */
	private static final String DARK_OVERRIDES = "/GuiUtilities/LookAndFeel/Theme/resources/Dark.overrides";
	/** Classic Theme override colors. */
	private static final String CLASSIC_OVERRIDES = "/GuiUtilities/LookAndFeel/Theme/resources/Classic.overrides";
	/** Template file. */
	private static final String TEMPLATE_THEME = "/GuiUtilities/LookAndFeel/Theme/resources/theme_template.template";
	
	private MetalThemeFactory(){
		//	Cannot construct
	}
	
	/**
	 * Creates a theme from the provided color map.
	 */
	public static SyrobexTheme createTheme(ThemeColorMap colorMap, String themeName) {
		// Starts from an empty extra map, so the theme holds only the colors in the given color
		// map.
		return new ColoredMetalTheme(colorMap, themeName, new HashMap());
	}

	public static Map getDefaultKnownCustomColorKeys() {
		// Reads the known custom color keys from the bundled template resource, not from any
		// loaded theme.
		return ColoredMetalTheme.getAllKnownCustomColorKeys(TEMPLATE_THEME);
	}
	
	public static SyrobexTheme getTheme(MetalThemeFactoryTheme aUiTheme) {
		// Each call delegates to the enum constant, so whether a theme is cached or rebuilt is up
		// to loadTheme.
		return aUiTheme.loadTheme();
	}
}
