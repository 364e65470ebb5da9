package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.imaging.ImageId;

import java.util.Iterator;

/**
 * Keeps the views of a film box that show one series in step with that series: while active, every
 * image event of the series refreshes those views. The viewed status of the images is recorded by
 * the views' viewports, which the film box builds with the same status updater.
 */
public class ImageSeriesController implements DataSourceMediator {
    private final FilmBox view;
    private final ImageSeries series;
    private final ImageEventDispatcherListener listener;
    /**
     * Volatile because it is read where series events arrive and again inside the queued refresh,
     * which may run on another thread than setActive.
     */
    private volatile boolean active = true;

    public ImageSeriesController(FilmBox view, ImageSeries series, StatusUpdatable viewedStatus) {
        this.view = view;
        this.series = series;
        this.listener = new ImageEventDispatcherListener() {
            public void onViewEvent(ImageEvent imageEvent) {
                refreshLater();
            }

            public void isViewed() {
                refreshLater();
            }

            // Errors never refresh the views.
            public void onError(Throwable error) {
            }

            public void areAllImagesViewed() {
                refreshLater();
            }

            public void isImageComplete(ImageId imageId) {
                refreshLater();
            }
        };
        // The series holds the listener, and through it this controller and its film box, until
        // dispose removes it.
        series.getChangeNotifier().addListener(listener);
    }

    /**
     * Refreshes the views of the film box that this controller serves.
     */
    public void refresh() {
        for (Iterator it = view.getViewsFor(this).iterator(); it.hasNext();) {
            ((ImageView) it.next()).refresh();
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Starts following the series for a view that has just been set up.
     */
    public void activate() {
        setActive(true);
    }

    public void dispose() {
        series.getChangeNotifier().removeListener(listener);
    }

    private void refreshLater() {
        if (!active) {
            return;
        }
        EventQueueUtilities.invokeNowOrLater(new Runnable() {
            public void run() {
                // Checked again when the task runs, since the controller may have been deactivated
                // or the film box disposed after the task was queued.
                if (active && !view.isDisposed()) {
                    refresh();
                }
            }
        });
    }
}
