package GuiUtilities.LookAndFeel.Theme;

import DataStructures.CollectionUtilities;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.lib.logging.DebugManager;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Window;
import java.util.HashMap;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.MetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Utilities for installing a MetalTheme within the current JVM.
 */
public final class ThemeUtils {

	// Prevent instantiation
	private ThemeUtils() {
	}
	
	//////////////////////////////////////////////////////////////////////////
	// PUBLIC METHODS
	//////////////////////////////////////////////////////////////////////////
	
	/**
	 * Retrieves UI theme and invokes changeTheme method.  
	 */
	public static void changeTheme(MetalThemeFactoryTheme uiTheme, FontUIResource fontRes) {
		// Resolves the enum to a theme, then applies the same font and equality check as the
		// overload below.
		changeTheme(MetalThemeFactory.getTheme(uiTheme), fontRes);
	}


	/**
	 *  Sets the primary font and, if the theme differs from the current one,
	 *  logs the change and installs the theme.
	 */
	public static void changeTheme(SyrobexTheme theme, FontUIResource fontRes) {
		//	Set primary font
		theme.setPrimaryFont(fontRes);
		// The font is set before this check, so an equal theme still gets the new font but no
		// reinstall or refresh. This depends on equals in SyrobexTheme treating two themes with
		// different fonts as equal.
		if (!theme.equals(MetalLookAndFeel.getCurrentTheme())) {
			//	Report theme change
			DebugManager.getDefault().printTrace("    Changing theme to [" + theme.getName() + " FontSize=" + fontRes.getSize() + "]");
			// Installing blocks until the look and feel has been swapped and every window
			// refreshed.
			installTheme(theme);
		}
	}

	

	/**
	 * Installs a specified UI theme Look&Feel.
	 */
	public static void installTheme(MetalThemeFactoryTheme uiTheme) {
		// Installs unconditionally, even when this theme is already current.
		installLookAndFeel(MetalThemeFactory.getTheme(uiTheme));
	}
	
	/**
	 * Installs given theme Look&Feel.
	 */
	public static void installTheme(SyrobexTheme theme) {
		installLookAndFeel(theme);
	}
	
	/**
	 * Refreshes the entire theme.
	 */
	public static void refreshTheme() {
		// Get all windows
		final List windows = getAllWindows();
		// The windows list is a snapshot taken once, so windows opened during the refresh are
		// skipped.
		for (int i = 0, l = windows.size(); i < l; i++) {
			Window window = (Window) windows.get(i);
			// Preserve the cursor and set it to WAIT_CURSOR for the duration
			final Cursor originalCursor = window.getCursor();
			// The wait cursor stays up while the component tree is rebuilt, and the original
			// cursor is put back afterwards. If updateComponentTreeUI throws, the cursor is not
			// restored.
			window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			SwingUtilities.updateComponentTreeUI(window);
			// Restore the cursor
			window.setCursor(originalCursor);
		}
	}
	
	//////////////////////////////////////////////////////////////////////////
	// PRIVATE METHODS
	//////////////////////////////////////////////////////////////////////////

	/**
	 * Installs a specified UI theme as the current Look&Feel.
	 */
	private static void installLookAndFeel(final SyrobexTheme theme) {
		Runnable r = new Runnable() {
			public void run() {
				// Install the specified theme
				try {
					// The theme must be set before the look and feel is created so that the new
					// MetalLookAndFeel uses it.
					MetalLookAndFeel.setCurrentTheme(theme);
					UIManager.setLookAndFeel(new MetalLookAndFeel());
				} catch (UnsupportedLookAndFeelException e) {
					DebugManager.getDefault().printException("Failed to install Look&Feel", e);
					// The refresh is skipped on failure so that windows keep their old UI
					// delegates.
					return;
				}
				// Existing components keep their old UI delegates until the tree is updated.
				refreshTheme();
			}
		};
		// Run on the AWT Event Dispatcher Thread
		try {
			// Blocks the caller until the swap is done. Any failure is rethrown as an unchecked
			// exception that keeps the original as its cause.
			EventQueueUtilities.invokeAndWaitFromAnyThread(r);
		} catch (Throwable t) {
			final RuntimeException r2 = new RuntimeException("Failed to install Look&Feel");
			// initCause is used because this constructor form takes only a message.
			r2.initCause(t);
			throw r2;
		}
	}
	
	/**
	 * Gets a List of all Windows.
	 */
	private static List getAllWindows() {
		final Window[] windows = Window.getWindows();
		// Window.getWindows includes hidden and ownerless windows, so every one of them is
		// refreshed.
		return CollectionUtilities.finalList(windows);
	}

	//////////////////////////////////////////////////////////////////////////
	// PUBLIC STATIC UTILITIES
	//////////////////////////////////////////////////////////////////////////

	/**
	 * Extracts custom color map given a MetalTheme.
	 */	
	public static ThemeColorMap extractThemeColorMap(MetalTheme mtheme) {
		// A ColoredMetalTheme already holds its map. Any other theme is rebuilt from its Metal
		// color getters, which map back onto primary and secondary slots 1 to 3 plus black and
		// white.
		if (mtheme instanceof ColoredMetalTheme)
			return ((ColoredMetalTheme)mtheme).getThemeColorMap();
		else {
			ThemeColorMap colorMap2 = new ThemeColorMap(new HashMap());
			colorMap2.setPrimary1(mtheme.getPrimaryControlDarkShadow());
			colorMap2.setPrimary2(mtheme.getPrimaryControlShadow());
			colorMap2.setPrimary3(mtheme.getPrimaryControl());
			colorMap2.setSecondary1(mtheme.getControlDarkShadow());
			colorMap2.setSecondary2(mtheme.getControlDisabled());
			colorMap2.setSecondary3(mtheme.getMenuBackground());
			colorMap2.setBlack(mtheme.getPrimaryControlInfo());
			colorMap2.setWhite(mtheme.getPrimaryControlHighlight());
			colorMap2.setInactiveControlTextColor(mtheme.getInactiveControlTextColor());
			return colorMap2;
		}
	}

	/**
	 * Gets specified theme value or default value if it is null
	 */
	public static Color getThemeColor(String name, Color defaultColor) {
		Color themeColor = UIManager.getColor(name);
		// UIManager returns null for a missing key or a value that is not a Color, and the default
		// is used in both cases.
		return themeColor == null ? defaultColor : themeColor;
	}
	
	/**
	 * Shifts the brightness of a color by the given amount.  
	 * 
	 * @param stdColor Color to be dimmed
	 * @param intensity	Amount added to the color's brightness; negative values darken
	 * 						and positive values brighten.  The resulting brightness is
	 * 						clamped between 0 and 1.
	 */
	public static Color dimIntensity(Color stdColor, float intensity) {
		float[] hsbValues = new float[3];
		Color.RGBtoHSB(stdColor.getRed(), stdColor.getGreen(), stdColor.getBlue(), hsbValues);
		
		// Brightness is shifted and clamped to the range 0 to 1. For example, a brightness of 0.8
		// with an intensity of 0.5 gives 1.0, and with -0.3 gives 0.5. Hue and saturation are
		// kept, but the alpha channel is dropped.
		intensity = Math.max(0.0f, Math.min(1.0f, intensity + hsbValues[2]));
		return Color.getHSBColor(hsbValues[0], hsbValues[1], intensity);
	}
	
	public static Color getControlTextColor(boolean enabled) {
		// Reads the current theme on every call, so the result follows theme changes.
		return enabled ? MetalLookAndFeel.getCurrentTheme().getControlTextColor() : MetalLookAndFeel.getCurrentTheme().getInactiveControlTextColor();
	}
	
}
