/*
 * Supplies a theme on request; the theme enum loads a new one each call.
 */
package GuiUtilities.LookAndFeel.Theme;

public interface MetalThemeFactoryThemeProvider {
	SyrobexTheme provideTheme();
}
