/*
 * Viewer tool action that, on the WINDOW-LEVEL command, runs that command, configures the returned
 * setup for the viewer, and clears the busy state with the setup's default cursor.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

public class WindowLevelAction extends ViewerToolAction {

    public WindowLevelAction( ToolContext helpTopic ) {
        super(helpTopic);
    }

    @Override
    public void executeAction( ActionEvent e ) {
        if (e.getActionCommand().equals("WINDOW-LEVEL")) {
            activate();
        }
    }

    @Override
    public void activate() {
        MagnifierGlassSetup descriptor = runCommand("WINDOW-LEVEL");
        descriptor.configureStandard(viewer);
        setBusy(false, descriptor.getDefaultCursor(), "WINDOW-LEVEL");
    }
}
