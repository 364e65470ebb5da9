/*
 * Loads structured reports in two progress steps: call first gathers DicomObjectSuppliers for
 * every series location through ImageLoader, then buildReportsMap fetches each object, converts it
 * to HTML and groups the resulting DicomObjectEntry items in a map keyed by the string getS(425)
 * returns. Cancellation goes through a volatile flag that cancel sets and checkCancelled polls
 * between items, throwing CancellationException. The first step is started with 0.3 and the second
 * with 0.5, and each one's meter advances by the fraction of items handled.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.google.common.collect.Lists;
import com.syrobex.lib.dicomtools.DicomObjectSupplier;
import com.syrobex.lib.dicomtools.DicomObjectSupplierListProducerFactory;
import com.syrobex.lib.guiutilities.progress.MultiStepProgressMeter;
import com.syrobex.lib.guiutilities.progress.ProgressMeter;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.concurrent.CancellableCallable;
import com.syrobex.tools.lib.concurrent.CancellationException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocumentLoadTask implements CancellableCallable {
    private final Collection seriesInfos;
    private final ProtocolRepository eventBus;
    private final MultiStepProgressMeter progress;
    /**
     * Volatile so a cancel() from another thread is seen by the loading thread; it is polled only
     * between items, so a fetch or conversion already running still finishes.
     */
    private volatile boolean cancelled;

    public DocumentLoadTask(Collection seriesInfos, ProtocolRepository eventBus, MultiStepProgressMeter progressMeter) {
        this.seriesInfos = seriesInfos;
        this.eventBus = eventBus;
        this.progress = progressMeter;
    }

    @Override
    public Object call() throws Exception {
        ProgressMeter phaseProgress = progress.advanceToNextStep(0.3);
        List suppliers = Lists.newArrayList();
        int processed = 0;

        for (Object seriesInfo : seriesInfos) {
            SeriesLocation series = (SeriesLocation) seriesInfo;
            checkCancelled();
            List loaded = ImageLoader.getSuppliersForLocation(eventBus, series, null, DicomObjectSupplierListProducerFactory.create());
            for (DicomObjectSupplier supplier : (List<DicomObjectSupplier>) loaded) {
                suppliers.add(supplier);
            }

            processed++;
            // The double cast avoids integer division: with 4 series, after 2 the meter gets 0.5,
            // where int division would give 0 until the last. An empty collection skips the loop,
            // so no division by zero.
            phaseProgress.advanceMeter((processed / (double) seriesInfos.size()));
        }

        checkCancelled();
        ProgressMeter phase2Progress = progress.advanceToNextStep(0.5);
        return buildReportsMap(suppliers, phase2Progress);
    }

    private void checkCancelled() {
        if (cancelled) {
            throw new CancellationException();
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    private Map buildReportsMap(List suppliers, ProgressMeter phaseProgress) throws IOException {
        int processed = 0;
        StructuredReportConverter converter = new StructuredReportConverter();
        Map reports = new HashMap();
        // Taken once, so every entry built in this pass carries the same timestamp.
        long start = System.currentTimeMillis();

        for (Object obj : suppliers) {
            DicomObjectSupplier supplier = (DicomObjectSupplier) obj;
            // get() runs before the cancel check, so a cancel is noticed only after this object
            // has been fetched.
            DicomObject dicom = (DicomObject) supplier.get();
            checkCancelled();
            String html = null;

            try {
                html = converter.convertToHtml(dicom);
                if (html != null) {
                    addReport(reports, dicom, html, start);
                } else {
                    // A null conversion adds no entry, but the object still counts toward
                    // progress.
                    DebugManager.getDefault().printAlways("Got null html content for DicomObject: ");
                    dicom.dumpVRs(System.err);
                }
            } catch (DicomException e) {
                // A DicomException from conversion or addReport is reported and the loop moves on
                // to the next supplier; an IOException instead leaves call entirely.
                reportLoadError(e);
            }

            processed++;
            phaseProgress.advanceMeter((processed / (double) suppliers.size()));
        }

        return reports;
    }

    private void addReport(Map reportMap, DicomObject dicom, String html, long timestamp) throws DicomException {
        // Objects for which getS(425) returns null are dropped without any message.
        String sopInstanceUid = dicom.getS(425);
        if (sopInstanceUid == null) {
            return;
        }

        // Objects sharing a key accumulate in one list in processing order.
        List list = (List) reportMap.get(sopInstanceUid);
        if (list == null) {
            list = new ArrayList();
            reportMap.put(sopInstanceUid, list);
        }

        DicomObjectEntry item = new DicomObjectEntry(dicom, html, timestamp);
        list.add(item);
    }

    private void reportLoadError(Throwable th) {
        String message = "Error loading Structured Reports DICOM objects";
        // The user-facing report goes through ErrorLogger with eventBus; the debug log gets the
        // stack trace when a throwable is given.
        ErrorLogger.getInstance().reportMessage(eventBus, message);
        if (th != null) {
            DebugManager.getDefault().printException(message, th);
        } else {
            DebugManager.getDefault().printError(message);
        }
    }
}
