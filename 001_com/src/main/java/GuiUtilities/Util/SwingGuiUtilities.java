package GuiUtilities.Util;

/**
 * The name some callers use for {@link GuiUtilities_2}, which holds the helpers.
 */
public class SwingGuiUtilities extends GuiUtilities_2 {
}
