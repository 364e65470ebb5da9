/*
 * Stores and restores a window's position, size and maximized flag in the preference child node
 * named by GUI. Each key is the window name plus a fixed suffix, so a window named "Main" uses
 * keys such as "Main Window X" and "Main Window Height". Reads return a default when a key is
 * absent. Writes first read the currently stored value, or its default, and pass it to the put
 * alongside the new one.
 */
package GuiUtilities.Util;

import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.awt.Rectangle;

public class FrameLocationUtils {

    private static final String WINDOW_X_SUFFIX = " Window X";
    private static final String WINDOW_Y_SUFFIX = " Window Y";
    private static final String WINDOW_WIDTH_SUFFIX = " Window Width";
    private static final String WINDOW_HEIGHT_SUFFIX = " Window Height";
    private static final String WINDOW_MAXIMIZED_SUFFIX = " Window Maximized";

    /**
     * Built once when the class loads, from the composite of all screens. It is used only to
     * choose the default for the maximized flag.
     */
    private static final WindowStats MAIN_WINDOW_STATS = new WindowStats(
            GuiUtilities.getScreenConfiguration().getCompositeScreen());

    public static final String GUI = "Gui";

    public static void saveWindowBounds(final String windowName, final PreferenceNodeInterface root,
            final Rectangle bounds) {
        // The four puts run inside one atomic commit, so all the bounds are stored together. The
        // old bounds are read inside the same commit and passed as the third argument of each put.
        root.runAtomicCommit(new Runnable() {
            @Override
            public void run() {
                Rectangle windowBounds = getWindowBounds(windowName, root);
                PreferenceNodeInterface pni = getGuiNode(root);
                pni.putInt(windowName + WINDOW_X_SUFFIX, bounds.x, windowBounds.x);
                pni.putInt(windowName + WINDOW_Y_SUFFIX, bounds.y, windowBounds.y);
                pni.putInt(windowName + WINDOW_WIDTH_SUFFIX, bounds.width, windowBounds.width);
                pni.putInt(windowName + WINDOW_HEIGHT_SUFFIX, bounds.height, windowBounds.height);
            }
        });
    }

    public static Rectangle getWindowBounds(String windowName, PreferenceNodeInterface root) {
        // When nothing is stored, the window sits at 0,0 and is the full screen size, so a fresh
        // window covers the screen.
        return getWindowBounds(windowName, root, 0, 0, GuiUtilities.getScreenSize().width,
                GuiUtilities.getScreenSize().height);
    }

    public static Rectangle getWindowBounds(String windowName, PreferenceNodeInterface root, int defaultX, int defaultY,
            int defaultWidth, int defaultHeight) {
        PreferenceNodeInterface guiNode = getGuiNode(root);
        int x = guiNode.getInt(windowName + WINDOW_X_SUFFIX, defaultX);
        int y = guiNode.getInt(windowName + WINDOW_Y_SUFFIX, defaultY);
        int width = guiNode.getInt(windowName + WINDOW_WIDTH_SUFFIX, defaultWidth);
        int height = guiNode.getInt(windowName + WINDOW_HEIGHT_SUFFIX, defaultHeight);
        return new Rectangle(x, y, width, height);
    }

    public static boolean isWindowMaximized(String windowName, PreferenceNodeInterface root) {
        // The default is true only when the main window stats report no maximized bounds. A stored
        // flag takes precedence over it.
        return getGuiNode(root)
                .getBoolean(windowName + WINDOW_MAXIMIZED_SUFFIX, MAIN_WINDOW_STATS.getMaximizedBounds() == null);
    }

    public static void saveWindowMaximized(String windowName, PreferenceNodeInterface root, boolean maximized) {
        // Reads the stored flag, or its default, first and passes it with the new value to the
        // put.
        getGuiNode(root).putBoolean(windowName + WINDOW_MAXIMIZED_SUFFIX, maximized,
                isWindowMaximized(windowName, root));
    }

    /**
     * Every read and write goes through this child node, never through root directly.
     */
    private static PreferenceNodeInterface getGuiNode(PreferenceNodeInterface root) {
        return root.preferenceNodeInterface(GUI);
    }
}
