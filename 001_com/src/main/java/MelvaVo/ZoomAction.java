package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.event.ActionEvent;
import java.util.Collection;

public class ZoomAction extends ViewerAction
{
    /**
     * Stays 0 when the help-topic-only constructor is used.
     */
    private double zoomFactor = 0.0D;

    public ZoomAction(ToolContext helpTopic)
    {
        super(helpTopic);
    }

    public ZoomAction(ToolContext helpTopic, double zoomFactor)
    {
        super(helpTopic);
        this.helpTopic = helpTopic;
        this.zoomFactor = zoomFactor;
    }

    @Override
    public void executeAction(ActionEvent event)
    {
        // Unrecognized action commands are ignored.
        if (event.getActionCommand().equals("ZOOM"))
            this.activateMode();
        else if (event.getActionCommand().equals("ZOOM-PRESETS"))
            this.zoomToPreset(this.zoomFactor);
        else if (event.getActionCommand().equals("ZOOM-TRUE-SIZE"))
            this.zoomToTrueSize();
        else if (event.getActionCommand().equals("ZOOM-SAME-SIZE"))
            this.matchSeriesSize();
    }

    @Override
    public void configure()
    {
        MagnifierGlassSetup descriptor = this.getDescriptor("ZOOM");
        descriptor.setHelpTopic(this.helpTopic);
        this.registerAction(false, descriptor.getShortcut(), "ZOOM");
    }

    private void zoomToPreset(double zoom)
    {
        ImageView view = this.helpTopic.getDisplay().getActiveFilmBox().getActiveImageView();
        double previousZoom = view.getDisplayState().getZoom();
        // The previous zoom is captured before the view changes, so the edit can restore it.
        view.rotate(zoom);
        this.helpTopic.addEdit(new ZoomEdit(view, previousZoom));
        view.getContainer().getViewer().refresh();
    }

    private void matchSeriesSize()
    {
        FilmBox filmBox = this.helpTopic.getDisplay().getActiveFilmBox();
        Collection views = this.helpTopic.getDisplay().getSeriesViews();
        SeriesSelection selection = CursorFactory.getSeriesSelection(this.helpTopic);

        // An explicit multi-selection limits matching to the selected series; otherwise all series
        // views are used.
        if (selection.hasMultipleSelection())
            views = selection.getSelectedSeriesViews();

        // Matching needs at least two views; with fewer, nothing is changed or refreshed.
        if (views.size() > 1)
        {
            SeriesSynchronizer.matchSize(filmBox, views);
            this.helpTopic.getDisplay().refresh();
        }
    }

    private void zoomToTrueSize()
    {
        PixelSizeHelper.showTrueSize((ImageDisplayContext) this.helpTopic);
    }
}
