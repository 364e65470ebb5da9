package MelvaVo;

import java.awt.Window;

/**
 * The displays of the workstation: refresh redraws every open window, so that what depends on the
 * monitor calibration (true-size views) shows the new pixel pitch.
 */
public class DisplayRegistry
{
    public static void refresh()
    {
        // Covers every window the application created, hidden ones too; repaint only queues the
        // redraw.
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++)
        {
            windows[i].repaint();
        }
    }
}
