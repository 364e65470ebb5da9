package MelvaVo;

import com.google.common.collect.ArrayListMultimap;
import com.syrobex.lib.dicomtools.DicomDir;
import com.syrobex.lib.guiutilities.progress.ProgressMeter;
import com.syrobex.lib.imaging.series.DicomSeriesHeader;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;

/**
 * The local part of an export: each collected series, with its DICOM header fetched from the
 * session, goes through the exporter (a DICOMDIR writer), one after the other. The result is the
 * exporter's DICOMDIR.
 */
public class LocalExportTask implements Callable {

    private final ProtocolRepository session;
    private final SeriesCollector series;
    private final SeriesTask exporter;
    private final StringListener statusListener;
    private final ProgressMeter progressMeter;
    private final TaskController taskController;

    public LocalExportTask(ProtocolRepository session, SeriesCollector series, SeriesTask exporter,
            StringListener statusListener, ProgressMeter progressMeter, TaskController taskController) {
        this.session = session;
        this.series = series;
        this.exporter = exporter;
        this.statusListener = statusListener;
        this.progressMeter = progressMeter;
        this.taskController = taskController;
    }

    /** Stops between two series once the export is cancelled. */
    @Override
    public ExportResult call() throws Exception {
        // Series are exported in the collector's order.
        final List all = series.values();
        for (int i = 0; i < all.size(); i++) {
            // Checked only before each series, so a series already started runs to its end;
            // cancelling yields no result.
            if (taskController.isCancelled()) {
                throw new CancellationException("Export cancelled");
            }
            final SessionSeries next = (SessionSeries) all.get(i);
            // Example: the second of five series shows "Exporting series 2 of 5...".
            statusListener.onMessage("Exporting series " + (i + 1) + " of " + all.size() + "...");
            final DicomSeriesHeader header = ImageLoader.getSeriesHeader(session, next);
            // Per-series progress is dropped; the overall meter moves only when a whole series is
            // done.
            exporter.applyToSeries(next, header, ProgressMeter.NULL_PROGRESS_METER);
            // The double cast avoids integer division: after series 2 of 5 the meter stands at
            // 0.4.
            progressMeter.advanceMeter((double) (i + 1) / all.size());
        }
        // With no series nothing is exported and the exporter's result is returned as it stands.
        return new ExportResult((DicomDir) exporter.getResult(), Collections.EMPTY_LIST, ArrayListMultimap.create());
    }
}
