/*
 * Toggles the image layout's text overlay when fired with the command TEXT-OVERLAY and ignores
 * every other command.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

public class TextOverlayAction extends OsxAwareAction
{
    private ToolContext viewer;

    public TextOverlayAction(final ToolContext viewer) {
        this.viewer = viewer;
    }

    @Override
    public void executeAction(final ActionEvent actionEvent) {
        // A null action command would throw here, because equals is called on it.
        if (actionEvent.getActionCommand().equals("TEXT-OVERLAY")) {
            this.toggleTextOverlay();
        }
    }

    public void toggleTextOverlay() {
        this.viewer.getImageLayout().toggleOverlay();
    }
}
