package MelvaVo;

import java.awt.event.ActionEvent;

public class FlipAction extends OsxAwareAction {
    private ToolContext viewerContext;

    public FlipAction(ToolContext viewerContext) {
        this.viewerContext = viewerContext;
    }

    @Override
    public void executeAction(ActionEvent event) {
        // The command must be non-null and match exactly; any other command is ignored.
        if (event.getActionCommand().equals("FLIP-HORIZONTAL")) {
            flipHorizontal();
        } else if (event.getActionCommand().equals("FLIP-VERTICAL")) {
            flipVertical();
        }
    }

    /**
     * Flips only the selected view, then refreshes the image area.
     */
    public void flipHorizontal() {
        viewerContext.getImageLayout().getImageArea().getSelectedView().getRenderContext().flipHorizontal();
        viewerContext.getImageLayout().getImageArea().refresh();
    }

    public void flipVertical() {
        viewerContext.getImageLayout().getImageArea().getSelectedView().getRenderContext().flipVertical();
        viewerContext.getImageLayout().getImageArea().refresh();
    }

}
