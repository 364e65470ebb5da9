/*
 * Action that resets the selected series view's image settings when fired with the RESET-IMAGE
 * command; resetImage can also be called directly.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

public class ResetImageAction extends OsxAwareAction {
    private ToolContext viewer;

    public ResetImageAction(ToolContext viewer) {
        this.viewer = viewer;
    }

    @Override
    public void executeAction(ActionEvent e) {
        String command = e.getActionCommand();
        // Other commands are ignored; a null command throws NullPointerException.
        if (command.equals("RESET-IMAGE"))
            resetImage();
    }

    public void resetImage() {
        // Acts on whichever series view the layout currently has selected.
        viewer.getImageLayout().getSelectedSeriesView().resetImageSettings();
    }
}
