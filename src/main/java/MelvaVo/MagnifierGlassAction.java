/*
 * Magnifier glass tool action. activate runs the MAG-GLASS command to get a MagnifierGlassSetup,
 * assigns its button tools and clears the busy state with the setup's default cursor.
 * executeAction closes the tool when a MAG-GLASS command arrives.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

public class MagnifierGlassAction extends ViewerToolAction {

    public MagnifierGlassAction(ToolContext viewer) {
        super(viewer);
    }

    @Override
    public void executeAction(ActionEvent e) {
        if (e.getActionCommand().equals("MAG-GLASS")) {
            closeTool();
        }
    }

    @Override
    public void activate() {
        MagnifierGlassSetup mouseSetup = runCommand("MAG-GLASS");
        configureGlass(mouseSetup);
        ViewerToolAction.setBusyState(viewer, false, mouseSetup.getDefaultCursor(), "MAG-GLASS");
    }

    private void configureGlass(MagnifierGlassSetup mouseSetup) {
        final ImageViewUtilities utilities = new ImageViewUtilities();
        final ViewerToolFactory factory = ViewerToolFactory.create(viewer);
        final ViewerMouseTool panTool = ImageViewUtilities.fromFactory(factory);
        // The arguments map, in order, to the left, middle, right and default tools.
        mouseSetup.setCorners(utilities, factory, panTool, new ImageViewUtilities());
    }
}
