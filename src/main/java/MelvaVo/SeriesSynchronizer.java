package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows the mammography (and other X-ray) views of a viewer at one true size: every view takes the
 * pixel-aspect zoom of the selected view. A synchronized viewer stays attached, so a series that
 * changes later is synchronized again in the viewers that show it, until the viewer is detached.
 */
public class SeriesSynchronizer {

    /** Attached viewers, with whether quarter-magnified series are synchronized too. */
    private static final Map attached = new WeakHashMap();

    /**
     * Only the MG and XRAY modality groups take part. Series of any other modality are never
     * resized.
     */
    public static boolean isSynchronizable(ImageSeries series) {
        NameFormatter group = ModalityRegistry.forModality(series.getModality());
        return group == NameFormatter.MG || group == NameFormatter.XRAY;
    }

    public static boolean needsSync(ImageSeries series) {
        // A synchronizable series still counts as magnified, and is skipped unless magnified
        // series are included, when hasMagnification is true for its current series image id.
        return isSynchronizable(series) && !series.hasMagnification(series.getSeriesImageId());
    }

    public static void synchronize(Viewer viewer) {
        synchronize(viewer, false);
    }

    public static void synchronize(Viewer viewer, boolean includeMagnified) {
        synchronized (attached) {
            // The viewer is recorded before the reference check. A viewer with no selected view is
            // still attached and is synchronized again when a series it shows changes.
            attached.put(viewer, Boolean.valueOf(includeMagnified));
        }
        FilmBox reference = viewer.getImageLayout().getSelectedSeriesView();
        // With no selected view there is no zoom to copy, so nothing is resized or repainted.
        if (reference == null) {
            return;
        }
        List views = new ArrayList();
        for (Iterator i = viewer.getImageLayout().getSeriesViews().iterator(); i.hasNext();) {
            FilmBox filmBox = (FilmBox) i.next();
            ImageSeries series = filmBox.getCurrentView() == null ? null : filmBox.getCurrentView().getDataset();
            // Views with no current view or no dataset are skipped, as are series of other
            // modalities.
            if (series != null && isSynchronizable(series) && (includeMagnified || needsSync(series))) {
                views.add(filmBox);
            }
        }
        matchSize(reference, views);
        viewer.getImageLayout().getPanel().repaint();
    }

    public static void synchronizeViewer(Viewer viewer) {
        // Because synchronize records the viewer, this call attaches a detached viewer again, with
        // magnified series left out.
        synchronize(viewer, isIncludingMagnified(viewer));
    }

    public static void detach(Viewer viewer) {
        // The map is weak, so a viewer that is no longer referenced elsewhere also leaves it
        // without this call.
        synchronized (attached) {
            attached.remove(viewer);
        }
    }

    public static void synchronize(ImageSeries series) {
        synchronizeSeries(series);
    }

    /**
     * @return whether an attached viewer shows the series and was synchronized
     */
    public static boolean synchronizeSeries(ImageSeries series) {
        boolean synced = false;
        // Iterates a copy of the keys. synchronizeViewer writes to the map, and the lock is not
        // held during the UI work.
        for (Iterator i = attachedViewers().iterator(); i.hasNext();) {
            Viewer viewer = (Viewer) i.next();
            if (shows(viewer, series, null)) {
                synchronizeViewer(viewer);
                synced = true;
            }
        }
        return synced;
    }

    /** Synchronizes the attached viewers that show one of the given series (SessionSeries). */
    public static void synchronizeAll(List seriesList) {
        for (Iterator i = attachedViewers().iterator(); i.hasNext();) {
            Viewer viewer = (Viewer) i.next();
            if (shows(viewer, null, seriesList)) {
                synchronizeViewer(viewer);
            }
        }
    }

    /**
     * Gives each view of the given film boxes the pixel-aspect zoom of the reference's selected view.
     */
    public static void matchSize(FilmBox reference, Collection views) {
        ImageView referenceView = reference.getCurrentView();
        if (referenceView == null) {
            return;
        }
        // The zoom is read once and copied as is. For example, a reference at 1.5 sets every other
        // view to 1.5.
        double zoom = referenceView.getRenderContext().getPixelAspectZoom();
        for (Iterator i = views.iterator(); i.hasNext();) {
            FilmBox filmBox = (FilmBox) i.next();
            ImageView[] imageViews = filmBox.getViews();
            for (int j = 0; j < imageViews.length; j++) {
                // The reference view is the source of the zoom and is left alone. Views with no
                // dataset are skipped.
                if (imageViews[j] != referenceView && imageViews[j].getDataset() != null) {
                    imageViews[j].getRenderContext().setPixelAspectZoom(zoom);
                    imageViews[j].getRenderContext().markSourceImageModified();
                }
            }
            filmBox.repaint();
        }
    }

    private static boolean isIncludingMagnified(Viewer viewer) {
        synchronized (attached) {
            // An unknown viewer reads as false, so magnified series are then left out.
            return Boolean.TRUE.equals(attached.get(viewer));
        }
    }

    private static List attachedViewers() {
        synchronized (attached) {
            return new ArrayList(attached.keySet());
        }
    }

    private static boolean shows(Viewer viewer, ImageSeries series, Collection seriesList) {
        for (Iterator i = viewer.getImageLayout().getSeriesViews().iterator(); i.hasNext();) {
            ImageView[] imageViews = ((FilmBox) i.next()).getViews();
            for (int j = 0; j < imageViews.length; j++) {
                ImageSeries shown = imageViews[j].getDataset();
                // A view matches by identity with the given series, or when its SessionSeries is
                // in the list. With both arguments null, nothing ever matches.
                if (shown != null && (shown == series || (seriesList != null && seriesList.contains(shown.getDataset())))) {
                    return true;
                }
            }
        }
        return false;
    }
}
