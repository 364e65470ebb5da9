/*
 * Viewer tool for the "3D-CURSOR" command. Activating it runs the command, installs a 3D cursor
 * behaviour with zoom and pan tools on the setup's corners, and clears the busy state with the
 * setup's default cursor. Receiving the same command while active closes the tool.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

public class Cursor3DAction extends ViewerToolAction {
    public Cursor3DAction(ToolContext helpTopic) {
        super(helpTopic);
    }

    @Override
    public void executeAction(ActionEvent e) {
        // Any other action command is ignored.
        if (e.getActionCommand().equals("3D-CURSOR")) {
            closeTool();
        }
    }

    @Override
    public void activate() {
        MagnifierGlassSetup desc = runCommand("3D-CURSOR");
        initTools();
        setBusy(false, desc.getDefaultCursor(), "3D-CURSOR");
    }

    public void initTools() {
        MagnifierGlassSetup descriptor = (MagnifierGlassSetup) viewer.getModel().getTarget();
        // Expects the viewer model's target to be a MagnifierGlassSetup; the cast fails otherwise.
        // Both of the last corner slots get their own PanTool instance.
        descriptor.setCorners(new Cursor3DBehavior(viewer), ViewerToolFactory.create(viewer),
                new PanTool(viewer), new PanTool(viewer));
    }
}
