/*
 * Tool action for zooming. executeAction picks a behaviour from the action command, and activate
 * runs the ZOOM command and sets up the tool. Preset zoom, true size and size matching all work
 * through the viewer's image layout.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.event.ActionEvent;
import java.util.Collection;

public class ZoomAction extends ViewerToolAction
{
    /**
     * Only the preset command uses this value. The single-argument constructor leaves it at 0.0.
     */
    private double zoomFactor = 0.0D;

    public ZoomAction(ToolContext helpTopic)
    {
        super(helpTopic);
    }

    public ZoomAction(ToolContext helpTopic, double zoomFactor)
    {
        super(helpTopic);
        this.viewer = helpTopic;
        this.zoomFactor = zoomFactor;
    }

    @Override
    public void executeAction(ActionEvent event)
    {
        // Commands must match exactly, and an unknown command does nothing. ZOOM closes the tool
        // instead of zooming.
        if (event.getActionCommand().equals("ZOOM"))
            this.closeTool();
        else if (event.getActionCommand().equals("ZOOM-PRESETS"))
            this.zoomToPreset(this.zoomFactor);
        else if (event.getActionCommand().equals("ZOOM-TRUE-SIZE"))
            this.zoomToTrueSize();
        else if (event.getActionCommand().equals("ZOOM-SAME-SIZE"))
            this.matchSeriesSize();
    }

    @Override
    public void activate()
    {
        MagnifierGlassSetup descriptor = this.runCommand("ZOOM");
        descriptor.configureSecondaryB(this.viewer);
        this.setBusy(false, descriptor.getDefaultCursor(), "ZOOM");
    }

    private void zoomToPreset(double zoom)
    {
        ImageView view = this.viewer.getImageLayout().getSelectedSeriesView().getCurrentView();
        double previousZoom = view.getRenderContext().getPixelAspectZoom();
        view.getRenderContext().setAbsoluteZoom(zoom);
        // The ZoomEdit keeps the zoom read before the change. The data source is refreshed last so
        // the new zoom is shown.
        this.viewer.addEdit(new ZoomEdit(view, previousZoom));
        view.getDataSource().refreshAll();
    }

    private void matchSeriesSize()
    {
        FilmBox filmBox = this.viewer.getImageLayout().getSelectedSeriesView();
        Collection views = this.viewer.getImageLayout().getSeriesViews();
        MultipleSelectionHandler selection = SynchronizedToolFeature.getMultipleSelection(this.viewer);

        // A multiple selection narrows the views to the selected ones. With fewer than two views,
        // nothing is matched or refreshed.
        if (selection.hasMultipleSelection())
            views = selection.getSelectedSeriesViews();

        if (views.size() > 1)
        {
            SeriesSynchronizer.matchSize(filmBox, views);
            this.viewer.getImageLayout().refreshSeriesViews();
        }
    }

    private void zoomToTrueSize()
    {
        PixelSizeHelper.showTrueSize(this.viewer);
    }
}
