/*
 * Opens developer tools chosen by the action command. "TC-TOOL" creates a tile-cache monitor tool.
 * "MEMORY-STATUS" opens a frame holding a memory monitor, and the frame pauses the monitor's
 * surface while it is iconified. Any other command does nothing.
 */
package MelvaVo;

import GuiUtilities.Util.GuiUtilities;
import GuiUtilities.Util.MemoryMonitor;
import GuiUtilities.Util.TileCacheMonitorTool.TCTool;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class ToolLaunchAction extends OsxAwareAction {
    @Override
    public void executeAction(ActionEvent e) {
        if (e.getActionCommand().equals("TC-TOOL")) {
            new TCTool();
        } else if (e.getActionCommand().equals("MEMORY-STATUS")) {
            final MemoryMonitor monitor = new MemoryMonitor();
            // The surface stops while the window is minimized and starts again when it is
            // restored.
            WindowAdapter l = new WindowAdapter() {
                @Override
                public void windowIconified(WindowEvent e) {
                    monitor.surf.stop();
                }

                @Override
                public void windowDeiconified(WindowEvent e) {
                    monitor.surf.start();
                }
            };
            JFrame frame = new JFrame("MelvaVo Memory Monitor");
            frame.addWindowListener(l);
            frame.getContentPane().add("Center", monitor);
            frame.pack();
            // Sizes the frame relative to the screen with a factor of 20 after pack has computed
            // its preferred size.
            GuiUtilities.setRelativeSize(frame, 20);
            frame.show();
            // Started only after the frame is shown, since the listener handles later starts and
            // stops.
            monitor.surf.start();
        }
    }
}
