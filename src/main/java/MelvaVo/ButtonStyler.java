/*
 * Styles Swing buttons for icon-only use by resizing their icons, removing margins, disabling
 * focus on click and clearing their text, while menu items only get their icons resized to 18
 * pixels.
 */
package MelvaVo;

import GuiUtilities.Util.GuiUtilities;

import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;

public class ButtonStyler
{
    private static final Insets NO_MARGINS = new Insets(0, 0, 0, 0);

    public ButtonStyler()
    {
    }

    public static void styleButtonSized(AbstractButton button, int sizePixels)
    {
        GuiUtilities.resizeButtonIcons(button, sizePixels);
        button.setMargin(NO_MARGINS);
        button.setRequestFocusEnabled(false);
        button.setText(null);
    }

    public static void styleButtonDefault(AbstractButton button)
    {
        // 24 pixels is the icon size used when no size is given.
        styleButtonSized(button, 24);
    }

    public static void styleMenuItem(JMenuItem item)
    {
        GuiUtilities.resizeButtonIcons(item, 18);
    }
}
