package GuiUtilities.LookAndFeel.Theme;

public interface MetalThemeFactory$ThemeProvider {
	/**
	 * Returns the theme this provider stands for.
	 */
	SyrobexTheme provideTheme();
}
