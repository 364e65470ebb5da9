/*
 * Flips the current image of the selected series view horizontally or vertically, chosen by the
 * event's action command, then repaints the image layout. Each flip toggles, so repeating it
 * undoes it. Other commands are ignored.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

public class FlipAction extends OsxAwareAction {
    private ToolContext viewerContext;

    public FlipAction(ToolContext viewerContext) {
        this.viewerContext = viewerContext;
    }

    @Override
    public void executeAction(ActionEvent event) {
        // equals is called on the command itself, so a null action command throws
        // NullPointerException.
        if (event.getActionCommand().equals("FLIP-HORIZONTAL")) {
            flipHorizontal();
        } else if (event.getActionCommand().equals("FLIP-VERTICAL")) {
            flipVertical();
        }
    }

    public void flipHorizontal() {
        viewerContext.getImageLayout().getSelectedSeriesView().getCurrentView().getRenderContext().toggleFlipX();
        viewerContext.getImageLayout().repaintArea();
    }

    public void flipVertical() {
        viewerContext.getImageLayout().getSelectedSeriesView().getCurrentView().getRenderContext().toggleFlipY();
        viewerContext.getImageLayout().repaintArea();
    }

}
