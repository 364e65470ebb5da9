package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Component;
import java.awt.Point;
import java.util.Iterator;

import javax.swing.SwingUtilities;

/**
 * True size display: the pixel aspect zoom is the number of screen pixels per millimetre of the
 * image, so one over the pixel pitch of the calibrated monitor shows a millimetre as a millimetre.
 */
public final class PixelSizeHelper
{
    private PixelSizeHelper()
    {
    }

    /**
     * Shows the views of the selected film box at true size. Nothing changes without a selected
     * film box or when the monitor showing it is not calibrated.
     */
    public static void showTrueSize(ToolContext viewer)
    {
        FilmBox filmBox = viewer.getImageLayout().getSelectedSeriesView();
        if (filmBox == null)
        {
            return;
        }
        MonitorCalibration monitor = findMonitor(filmBox);
        if (monitor == null)
        {
            return;
        }
        ImageView[] views = filmBox.getViews();
        for (int i = 0; i < views.length; i++)
        {
            // Views without a valid image are skipped and keep their zoom.
            if (views[i].getRenderContext().hasValidImage())
            {
                // For example, a pitch of 0.25 gives a zoom of 4.0. A pitch of 0 gives an infinite
                // zoom by double division.
                views[i].getRenderContext().setPixelAspectZoom(1.0 / monitor.getCalibration());
            }
        }
        // Refreshed once, after all views have changed.
        filmBox.refreshAll();
    }

    /**
     * The calibrated monitor whose bounds hold the centre of the component, or null.
     */
    private static MonitorCalibration findMonitor(Component component)
    {
        // The centre is found in the component's own coordinates and converted to the screen so it
        // can be compared with monitor bounds.
        Point centre = new Point(component.getWidth() / 2, component.getHeight() / 2);
        SwingUtilities.convertPointToScreen(centre, component);
        // When bounds overlap, the first match in the map's iteration order wins.
        for (Iterator i = WorkstationConfig.getInstance().getMonitorCalibrations().values().iterator(); i.hasNext();)
        {
            MonitorCalibration monitor = (MonitorCalibration) i.next();
            if (monitor.getBounds().contains(centre))
            {
                return monitor;
            }
        }
        return null;
    }
}
