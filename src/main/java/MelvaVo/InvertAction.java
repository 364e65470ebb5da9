/*
 * Toggles colour inversion of the current view in the selected series, and reports the new state
 * on the status bar and to listeners of the tool context.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.rendering.DisplayParameters;

import java.awt.event.ActionEvent;

public class InvertAction extends OsxAwareAction {

    private ToolContext helpTopic;

    public InvertAction(ToolContext helpTopic) {
        this.helpTopic = helpTopic;
    }

    @Override
    public void executeAction(ActionEvent event) {
        // Any other action command is ignored.
        if(event.getActionCommand().equals("INVERT")){
            invertImage();
        }
    }

    public void invertImage() {
        FilmBox filmBox = helpTopic.getImageLayout().getSelectedSeriesView();
        ImageView imageView = filmBox.getCurrentView();
        // With no valid image, nothing is toggled and no event is fired.
        if (!imageView.getRenderContext().hasValidImage()) {
            return;
        }
        DisplayParameters renderData = imageView.getRenderContext().getWritableDisplayParameters();
        renderData.getColourmapParameters().invert();
        // Read after the toggle, so the message and the fired event describe the new state rather
        // than the previous one.
        boolean inverted = imageView.isInvertedColormap();
        if (inverted) {
            helpTopic.getStatusBar().setMessage(Messages.localize("InvertHandler.ImageColorsInverted.StatusMessage"));
        } else {
            helpTopic.getStatusBar().setMessage(Messages.localize("InvertHandler.OriginalColorsRestored.StatusMessage"));
        }
        helpTopic.fireEvent(new ImageViewInvertEvent(imageView, inverted));
        imageView.repaint();
    }
}
