/*
 * Opens the header information dialog for the image in the selected viewport when the action fires
 * with the HEADER-INFO command. executeAction gets the viewing context from the event, and
 * showHeaderInfo checks the viewport first. An empty viewport gets a localized warning instead of
 * a dialog.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

public class HeaderInfoAction extends OsxAwareAction
{
    @Override
    public void executeAction(ActionEvent e)
    {
        ToolContext controller = EventSources.getViewingContext(e);
        // Other action commands are ignored.
        if (e.getActionCommand().equals("HEADER-INFO"))
        {
            showHeaderInfo(controller);
        }
    }

    public void showHeaderInfo(ToolContext controller)
    {
        if (isViewportEmpty(controller))
        {
            return;
        }

        // A fresh dialog is made for each request, and the action keeps no reference to it.
        final HeaderInfoDialog headerInfoDialog = new HeaderInfoDialog(controller);
        headerInfoDialog.show();
    }

    // Tells the user and returns true when the selected viewport has no image to describe.
    private boolean isViewportEmpty(ToolContext controller)
    {
        final ViewingArea imageLayout = controller.getImageLayout();
        final ImageViewport view = imageLayout.getSelectedSeriesView().getCurrentView().getRenderContext();
        // Any one of these counts as empty: no series, no valid image, or no render parameters
        // yet.
        if (view.getSeriesModel().isEmpty() || !view.hasValidImage()
                || view.getCurrentRenderParameters() == null)
        {
            controller
                    .showWarningDialog(
                                                        Messages
                                                                .localize("HeaderInfoDialogHandler.EmptyViewport.Dialog.Message"),
                                                        Messages
                                                                .localize("HeaderInfoDialogHandler.EmptyViewport.Dialog.Title"));
            // True tells showHeaderInfo to stop, since the user has already been warned.
            return true;
        }
        return false;
    }
}
