package GuiUtilities.Util;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

/**
 * Finds the program's frames that stay on top of other windows, so dialogs can be owned by
 * them and stay visible.
 */
public final class AlwaysOnTop
{
    private AlwaysOnTop()
    {
    }

    /** @return The first showing frame that is always on top, or null. */
    public static Frame getAlwaysOnTopFrame()
    {
        for (Frame frame : Frame.getFrames())
        {
            // Frame.getFrames also returns hidden and disposed frames; isShowing skips them.
            if (frame.isShowing() && frame.isAlwaysOnTop())
            {
                return frame;
            }
        }
        return null;
    }

    /** Iconifies every showing frame that is always on top, so other windows can be seen. */
    public static void iconizeAlwaysOnTopFrames()
    {
        for (Frame frame : Frame.getFrames())
        {
            if (frame.isShowing() && frame.isAlwaysOnTop())
            {
                // OR keeps any maximized state, so restoring the frame brings it back as it was.
                frame.setExtendedState(frame.getExtendedState() | Frame.ICONIFIED);
            }
        }
    }

    /**
     * @return The window that should own a new dialog: for a modal one the always-on-top frame,
     *  if one is showing and the parent is not always on top itself; else the parent.
     */
    public static Window getParentForDialog(Dialog parent, boolean modal)
    {
        Frame onTop = getAlwaysOnTopFrame();
        // A non-modal dialog, or a parent already on top, keeps its parent. The parent must be
        // non-null whenever a modal dialog meets an on-top frame.
        if (modal && onTop != null && !parent.isAlwaysOnTop())
        {
            return onTop;
        }
        return parent;
    }
}
