/*
 * Turns series-load status callbacks into updates on a LoadLifetimeManager and its layout. Work
 * for loaded series and load errors is deferred to the Swing event thread through
 * runAfterSeriesLoad, which holds a reference on the series until the task ends. A loaded series
 * is added to the model and dropped from the in-load and pending sets, after which the layout and
 * patient name are refreshed. A load error marks the series in-load once and refreshes the layout,
 * and an image error shows a localized warning dialog.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.guiutilities.localization.LocalizedMessage;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.logging.DebugManager;

import java.text.MessageFormat;
import java.util.List;

import javax.swing.SwingUtilities;

public class SeriesLoadListener implements StatusListener {
    
    /**
     * Null when built with the no-argument constructor. onImageLoaded, onError and onImageError
     * all dereference it, so that instance must not receive them.
     */
    public final LoadLifetimeManager manager;

    public SeriesLoadListener(LoadLifetimeManager manager) {
        this.manager = manager;
    }

    public SeriesLoadListener() {
        this(null);
    }

    /**
     * Empty body.
     */
    public void onSeriesLoaded(HelpSource context, SeriesLocator uid, SeriesHeader header, boolean current) {
    }

    @Override
    public void onImageLoaded(final SessionSeries fLoadedSeries) {
        runAfterSeriesLoad(fLoadedSeries, new Runnable() {
            @Override
            public void run() {
                String seriesId = fLoadedSeries.getSeriesUid();
                // Everything below runs only when the model's addSeries returns true; otherwise
                // the series sets and layout are left as they are.
                if (!LoadLifetimeManager.getViewerOf(manager).getModel().addSeries(fLoadedSeries)) {
                    return;
                }

                DebugManager.getDefault().printTrace("LoadLiftetimeManager seriesOpen " + fLoadedSeries.getStudy().getAccessionNumber() +
                    ":" + fLoadedSeries.getSeriesUid());
                manager.removeSeriesInLoad(seriesId);
                manager.removeSeriesPendingLoad(seriesId);
                List list = CollectionUtilities.finalList(new SessionSeries[] { fLoadedSeries });

                LoadLifetimeManager.getLayoutManagerOf(manager).updateLayoutList(list);

                // Runs after the layout update, so the patient name can come from the layout's
                // current study.
                LoadLifetimeManager.loadPatientNameOf(manager);
            }
        });
    }

    @Override
    public void onError(LocalizedMessage message, SeriesLocation fSeries) {
        // Ignores errors with no location and series that the model does not hold.
        if (fSeries == null) {
            return;
        }
        final SessionSeries loadedSeries = LoadLifetimeManager.getViewerOf(manager).getModel().findSeries(
            fSeries.getSeriesUid());
        if (loadedSeries == null) {
            return;
        }
        String seriesId = loadedSeries.getSeriesUid();
        // Acts as a guard: a second error for the same series before it loads schedules no further
        // layout update.
        if (manager.getSeriesInLoad().contains(seriesId)) {
            return;
        }

        manager.addSeriesInLoad(seriesId);
        runAfterSeriesLoad(loadedSeries, new Runnable() {
            @Override
            public void run() {
                LoadLifetimeManager.getLayoutManagerOf(manager).updateLayoutList(CollectionUtilities.finalList(new SessionSeries[] { loadedSeries }));
            }
        });
    }

    public void runAfterSeriesLoad(final SessionSeries fLoadedSeries, final Runnable afterLoad) {
        // The reference is taken before the task is queued, and the finally block releases it even
        // if the task throws, so each call balances one addReference with one release.
        fLoadedSeries.addReference();
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    afterLoad.run();
                } finally {
                    fLoadedSeries.release();
                }
            }
        });
    }

    @Override
    public void onImageError(LocalizedMessage imageError, SessionSeries result) {
        // The dialog text chooses its second part by whether an accession number exists. The
        // arguments are the description and series number, plus the accession when it is present.
        String accessionNumber = result.getStudy().getAccessionNumber();

        String message = Messages.localize("LoadLifetimeManager.CannotReloadSeries.Dialog.Message.Part1");
        if (accessionNumber == null) {
            message += MessageFormat.format(
                Messages.localize("LoadLifetimeManager.CannotReloadSeries.Dialog.NoAccessionNumber.Message.Part2"),
                result.getDescription(), result.getSeriesNumber());
        } else {
            message += MessageFormat.format(
                Messages.localize("LoadLifetimeManager.CannotReloadSeries.Dialog.WithAccessionNumber.Message.Part2"),
                result.getDescription(), result.getSeriesNumber(), accessionNumber);
        }

        LoadLifetimeManager.getViewerOf(manager).showWarningDialog(message,
            Messages.localize("LoadLifetimeManager.CannotReloadSeries.Dialog.Title"));
    }
}
