/*
 * Activation runs the "STACK" command and sets up the returned descriptor for the viewer; a later
 * "STACK" action event closes the tool.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

public class StackAction extends ViewerToolAction {

    public StackAction(ToolContext context) {
        super(context);
    }

    @Override
    public void executeAction(ActionEvent e) {
        // Only the "STACK" command closes; other commands are ignored.
        if (e.getActionCommand().equals("STACK")) {
            closeTool();
        }
    }

    @Override
    public void activate() {
        MagnifierGlassSetup descriptor = runCommand("STACK");
        descriptor.configureSecondaryA(viewer);
        // Busy is cleared after the descriptor is configured, and the cursor becomes the
        // descriptor's default cursor.
        setBusy(false, descriptor.getDefaultCursor(), "STACK");
    }
}
