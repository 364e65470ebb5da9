/*
 * Ties a viewer tool to the "PAN" command: activating it runs that command and applies its cursor,
 * and a later "PAN" action event closes the tool.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

public class PanAction extends ViewerToolAction
{
    public PanAction(ToolContext context) {
        super(context);
    }

    @Override
    public void executeAction(ActionEvent ae) {
        // Only the PAN command closes. A null action command throws NullPointerException here.
        String command = ae.getActionCommand();
        if (command.equals("PAN")) {
            closeTool();
        }
    }

    @Override
    public void activate() {
        // The returned setup supplies both the viewer configuration and the cursor, so a null here
        // throws on the next line.
        MagnifierGlassSetup descriptor = runCommand("PAN");
        descriptor.configureSecondaryC(viewer);
        setBusy(false, descriptor.getDefaultCursor(), "PAN");
    }
}
