package GuiUtilities.Util;

/**
 * The name some callers use for {@link GuiUtilities_2}, which holds the helpers.
 */
public class GuiUtilities2 extends GuiUtilities_2 {
}
