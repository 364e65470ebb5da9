/*
 * Exports DICOM series into a DICOMDIR folder tree under a base directory. Image files are written
 * and each series or image is registered in a DICOMDIR builder, which is opened in the constructor
 * and saved only when getResult runs. writeSeries writes the headers of a series' objects
 * directly, applyToSets exports a chosen set of images, and applyToSeries exports a whole series.
 * The last two also bundle the written headers into SeriesHeader.zip. Each path reports the series
 * UID to the progress listener and turns DicomException and IOException into ViewerFailure, so
 * every export call must come before getResult.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.syrobex.lib.dicomtools.DicomDir;
import com.syrobex.lib.dicomtools.DicomDirFilenameProviderFactory;
import com.syrobex.lib.dicomtools.DicomFile;
import com.syrobex.lib.dicomtools.FilenameProvider;
import com.syrobex.lib.dicomtools.ImsPrivateElementStripper;
import com.syrobex.lib.guiutilities.progress.ProgressMeter;
import com.syrobex.lib.imaging.series.DicomSeriesHeader;
import com.syrobex.lib.imaging.series.SeriesHeader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DicomDirExporter implements SeriesTask
{
    private final DicomDirFilenameProviderFactory factory;
    private final String fileSetId;
    /**
     * Opened once in the constructor; it collects entries from every export call and is written to
     * disk only by writeDicomDir.
     */
    private final DicomDirBuilder dicomDir;
    private final Callable finishCallback;
    private final File baseDir;
    /**
     * Upper bound that setTimeout compares its argument against.
     */
    private final long sizeLimit;
    private final ProgressListener progressListener;

    /**
     * Supplies a progress listener that ignores every message.
     */
    public DicomDirExporter(final String s, final File file, final Callable callable, final long n) throws ViewerFailure {
        this(s, file, callable, n, new ProgressListener() {
            @Override
            public void reportMessage(final String s) {
            }
        });
    }

    public DicomDirExporter(final String fileSetId, final File baseDir, final Callable finishCallback, final long sizeLimit, final ProgressListener progressListener) throws ViewerFailure {
        this.baseDir = baseDir;
        this.factory = new DicomDirFilenameProviderFactory(baseDir);
        this.fileSetId = fileSetId;
        // Must follow the factory and fileSetId assignments, because openDicomDir reads both.
        this.dicomDir = this.openDicomDir();
        this.finishCallback = finishCallback;
        this.sizeLimit = sizeLimit;
        this.progressListener = progressListener;
    }

    @Override
    public void execute(final DicomSeriesHeader dicomSeriesHeader, final ProgressMeter progressMeter) throws ViewerFailure {
        this.writeSeries(dicomSeriesHeader, progressMeter);
    }

    @Override
    public void undo(final DicomSeriesHeader dicomSeriesHeader, final ProgressMeter progressMeter) throws ViewerFailure {
        // Performs exactly the same write as execute.
        this.writeSeries(dicomSeriesHeader, progressMeter);
    }

    /**
     * Writes one file per DicomObject, then registers the whole series with the DICOMDIR builder
     * and reports the UID. If the patient, study or series ID is missing, getFilenameProvider
     * throws IllegalArgumentException, which the catches here do not convert.
     */
    private void writeSeries(final DicomSeriesHeader dicomSeriesHeader, final ProgressMeter progressMeter) throws ViewerFailure {
        try {
            int n = 0;
            for (final DicomObject dicomObject : (Iterable<DicomObject>) dicomSeriesHeader.getDicomObjects()) {
                ImsPrivateElementStripper.strip(dicomObject);
                // The file path comes from the series' filename provider, keyed by the object's
                // getS(63) string.
                final DicomFile dicomFile = new DicomFile(this.getFilenameProvider(dicomSeriesHeader).getFilename(dicomObject.getS(63)));
                dicomFile.writeHeader(dicomObject, false);
                // Each file is closed before the next object is processed, so only one file is
                // open at a time.
                dicomFile.close();
                ++n;
                // The cast avoids integer division, which would report 0 until the last file; for
                // example, 3 of 12 objects gives 0.25.
                progressMeter.advanceMeter(n / (double)dicomSeriesHeader.getNumberOfDicomObjects());
            }
            this.dicomDir.addSeries(dicomSeriesHeader, this.getFilenameProvider(dicomSeriesHeader), 8194);
            this.reportStatus(dicomSeriesHeader.getSeriesInstanceUid());
        }
        catch (DicomException ex) {
            this.throwExportError(ex, dicomSeriesHeader.getSeriesInstanceUid());
        }
        catch (IOException ex) {
            this.throwExportError(ex, dicomSeriesHeader.getSeriesInstanceUid());
        }
    }

    @Override
    public void applyToSets(final Set set, final DicomSeriesHeader dicomSeriesHeader, final SessionSeries series, final ProgressMeter progressMeter) throws ViewerFailure {
        try {
            int n = 0;
            final List list = new ArrayList();
            for (final String s : (Set<String>) set) {
                final File filename = this.getFilenameProvider(dicomSeriesHeader).getFilename(s);
                SeriesExportUtil.exportImage(series, s, dicomSeriesHeader, filename, new ImsPrivateElementStripper());
                list.add(filename);
                ++n;
                progressMeter.advanceMeter(n / (double)set.size());
                this.dicomDir.addImage(dicomSeriesHeader, s, filename, 8194);
            }
            // Runs only after every image is written, because zipHeaders reads the files back from
            // disk.
            zipHeaders(list);
            this.reportStatus(dicomSeriesHeader.getSeriesInstanceUid());
        }
        catch (DicomException ex) {
            this.throwExportError(ex, dicomSeriesHeader.getSeriesInstanceUid());
        }
        catch (IOException ex) {
            this.throwExportError(ex, dicomSeriesHeader.getSeriesInstanceUid());
        }
    }

    @Override
    public void applyToSeries(final SessionSeries series, final DicomSeriesHeader dicomSeriesHeader, final ProgressMeter progressMeter) throws ViewerFailure {
        try {
            final List list = new ArrayList();
            list.addAll(SeriesExportUtil.exportSeries(series, dicomSeriesHeader, this.getFilenameProvider(dicomSeriesHeader), progressMeter, new ImsPrivateElementStripper()));
            this.dicomDir.addSeries(dicomSeriesHeader, this.getFilenameProvider(dicomSeriesHeader), 8194);
            zipHeaders(list);
            this.reportStatus(dicomSeriesHeader.getSeriesInstanceUid());
        }
        catch (DicomException ex) {
            this.throwExportError(ex, dicomSeriesHeader.getSeriesInstanceUid());
        }
        catch (IOException ex) {
            this.throwExportError(ex, dicomSeriesHeader.getSeriesInstanceUid());
        }
    }

    private void reportStatus(final String s) {
        this.progressListener.reportMessage(s);
    }

    @Override
    public void setTimeout(final long n) throws ViewerFailure {
        if (n > this.sizeLimit) {
            throw new NamedEntity(ExportUtilities.createInsufficientSpaceMessage(n, this.sizeLimit));
        }
    }

    @Override
    public DicomDir getResult() throws ViewerFailure {
        this.writeDicomDir();
        return ExportUtilities.readDicomDirFromFolder(this.baseDir);
    }

    @Override
    public Callable createCallable() {
        return new Callable() {
            @Override
            public Void call() throws Exception {
                if (getFinishCallback(DicomDirExporter.this) != null) {
                    getFinishCallback(DicomDirExporter.this).call();
                }
                return null;
            }
        };
    }

    @Override
    public boolean isComplete() {
        // Always true.
        return true;
    }

    /**
     * Always throws; the message depends on the exception type, and any type other than
     * DicomException or IOException gets the generic disk-space message.
     */
    private void throwExportError(final Exception ex, final String s) throws ViewerFailure {
        if (ex instanceof DicomException) {
            throw new ViewerFailure(MessageFormat.format("Error while exporting DICOM image data for series {0}.", s), ex);
        }
        if (ex instanceof IOException) {
            throw new ViewerFailure(MessageFormat.format("Error while writing image data for series {0}", s), ex);
        }
        throw new ViewerFailure("Could not download header or export or copy over MelvaVo. This probably happened because of disk space problems. Does your hard drive have at least 1 Gig free?", ex);
    }

    /**
     * A list with fewer than two files produces no zip. The archive goes in the first file's
     * parent directory, and failure to create it is logged rather than thrown.
     */
    private static void zipHeaders(final List list) {
        if (list.size() < 2) {
            return;
        }
        final File parentFile = ((File) list.get(0)).getParentFile();
        ZipOutputStream zipOutputStream = null;
        final File file = new File(parentFile, "SeriesHeader.zip");
        try {
            zipOutputStream = new ZipOutputStream(new FileOutputStream(file));
        }
        catch (FileNotFoundException ex) {
            Log.exception("Unable to create zip file " + file + ": " + ex, ex);
            return;
        }
        try {
            // addToZip logs its own errors, so one bad file does not stop the others from being
            // added.
            for (final File headerFile : (List<File>) list) {
                addToZip(file, zipOutputStream, headerFile);
            }
        }
        finally {
            // Closing in finally keeps the stream from leaking if an entry fails part way through.
            try {
                zipOutputStream.close();
            }
            catch (IOException ex) {
                Log.exception("Error closing zip file " + file + ": " + ex, ex);
            }
        }
    }

    /**
     * All three IDs are required; if any is null, this throws IllegalArgumentException instead of
     * returning a provider.
     */
    public FilenameProvider getFilenameProvider(final SeriesHeader seriesHeader) {
        final String patientId = seriesHeader.getPatientId();
        final String studyInstanceUid = seriesHeader.getStudyInstanceUid();
        final String seriesInstanceUid = seriesHeader.getSeriesInstanceUid();
        if (seriesInstanceUid != null && studyInstanceUid != null && patientId != null) {
            return this.factory.getDicomDirFilenameProvider(patientId, studyInstanceUid, seriesInstanceUid);
        }
        throw new IllegalArgumentException("Missing series UID, study UID, or patient ID.");
    }

    private DicomDirBuilder openDicomDir() throws ViewerFailure {
        // The index file is always named DICOMDIR and sits at the factory's base directory.
        final File file = new File(this.factory.getBaseDirectory(), "DICOMDIR");
        try {
            return DicomDirBuilder.open(file, this.fileSetId);
        }
        catch (DicomException ex) {
            throw new ViewerFailure(MessageFormat.format("Error while reading an existing DICOMDIR file {0}.", file), ex);
        }
        catch (IOException ex) {
            throw new ViewerFailure(MessageFormat.format("Error while reading an existing DICOMDIR file {0}.", file), ex);
        }
    }

    /**
     * Reads the header back from the written file and stores it as a zip entry named after that
     * file. Errors are logged and the method returns normally.
     */
    private static void addToZip(final File zipFile, final ZipOutputStream zipOutputStream, final File headerFile) {
        final DicomFile dicomFile = new DicomFile(headerFile);
        try {
            final DicomObject header = dicomFile.readHeader();
            zipOutputStream.putNextEntry(new ZipEntry(headerFile.getName()));
            header.write(zipOutputStream, true);
            zipOutputStream.closeEntry();
        }
        catch (IOException ex) {
            Log.exception("Error writing zip file " + zipFile + ": " + ex, ex);
        }
        catch (DicomException ex) {
            Log.exception("Error writing zip file " + zipFile + ": " + ex, ex);
        }
    }

    /**
     * Wraps save failures of either type in the same ViewerFailure message.
     */
    private void writeDicomDir() throws ViewerFailure {
        try {
            this.dicomDir.save();
        }
        catch (DicomException ex) {
            throw new ViewerFailure("Error writing DICOMDIR file.", ex);
        }
        catch (IOException ex) {
            throw new ViewerFailure("Error writing DICOMDIR file.", ex);
        }
    }

    /**
     * Static accessor that the anonymous callable in createCallable uses to reach the finish
     * callback.
     */
    public static Callable getFinishCallback(final DicomDirExporter dicomDirExporter) {
        return dicomDirExporter.finishCallback;
    }
}
