package MelvaVo;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.syrobex.lib.dicomtools.DicomFile;
import com.syrobex.lib.dicomtools.DicomObjectProvider;
import com.syrobex.lib.dicomtools.DicomObjectUpdater;
import com.syrobex.lib.dicomtools.FilenameProvider;
import com.syrobex.lib.guiutilities.progress.ProgressMeter;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.DicomSeriesHeader;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.imaging.series.SeriesHeaderUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Writes the loaded images of a series as DICOM files, one file per image: each image's DICOM
 * header (from the series' DICOM header, or from a provider) followed by its pixel data. An
 * optional updater (such as the private element stripper) changes each header before it is
 * written.
 */
public final class SeriesExportUtil {

    private SeriesExportUtil() {
    }

    /** Every image of every view of the series, named by the provider from its SOP instance UID. */
    public static List exportSeries(SessionSeries series, DicomSeriesHeader header, FilenameProvider names,
            ProgressMeter progressMeter, DicomObjectUpdater updater) throws DicomException, IOException {
        List files = new ArrayList();
        int total = countImages(series);
        for (int view = 0; view < series.getSeriesCount(); view++) {
            ImageSeries images = series.getImageSeries(view);
            for (Iterator i = images.getImageIds().iterator(); i.hasNext();) {
                ImageId imageId = (ImageId) i.next();
                String sopInstanceUid = images.getSeriesHeader().getImageSopInstanceUid(imageId);
                File file = names.getFilename(sopInstanceUid);
                writeImage(images, imageId, header, file, updater);
                files.add(file);
                // Progress is the share of images written so far, e.g. 3 of 12 gives 0.25.
                progressMeter.advanceMeter(files.size() / (double) total);
            }
        }
        return files;
    }

    /** As above, into the directory, each file named by its SOP instance UID. */
    public static List exportSeries(SessionSeries series, DicomSeriesHeader header, File toDir) throws DicomException, IOException {
        // Files are named "<SOP instance UID>.dcm" in the directory. No progress is shown and
        // headers are not changed.
        return exportSeries(series, header, inDirectory(toDir), ProgressMeter.NULL_PROGRESS_METER, null);
    }

    /**
     * A series without a DICOM header: each image's header is built from the series header, as
     * DicomSeriesWriter writes it.
     */
    public static List exportSeries(SessionSeries series, File toDir) throws DicomException, IOException {
        List files = new ArrayList();
        FilenameProvider names = inDirectory(toDir);
        for (int view = 0; view < series.getSeriesCount(); view++) {
            ImageSeries images = series.getImageSeries(view);
            // The returned names are worked out again with the same provider, so they match the
            // files this writer made.
            new DicomSeriesWriter(images, null, names).writeSeries();
            for (Iterator i = images.getImageIds().iterator(); i.hasNext();) {
                files.add(names.getFilename(images.getSeriesHeader().getImageSopInstanceUid((ImageId) i.next())));
            }
        }
        return files;
    }

    /** The one image of the series with the SOP instance UID; nothing when the series has none. */
    public static void exportImage(SessionSeries series, String sopInstanceUid, DicomSeriesHeader header, File file,
            DicomObjectUpdater updater) throws DicomException, IOException {
        // Nothing is written, and no file is created, when no image of the series has the UID.
        ImageId imageId = series.findImageId(sopInstanceUid, -1);
        ImageSeries images = imageId == null ? null : series.getImageSeries(imageId);
        if (images == null) {
            return;
        }
        writeImage(images, imageId, header, file, updater);
    }

    /** The images of one view of the series, with the headers the provider gives for their SOP instance UIDs. */
    public static void export(SessionSeries series, DicomObjectProvider provider, int view, FilenameProvider names,
            DicomObjectUpdater updater) throws DicomException, IOException {
        ImageSeries images = series.getImageSeries(view);
        for (Iterator i = images.getImageIds().iterator(); i.hasNext();) {
            ImageId imageId = (ImageId) i.next();
            String sopInstanceUid = images.getSeriesHeader().getImageSopInstanceUid(imageId);
            writeImage(images, imageId, provider, names.getFilename(sopInstanceUid), updater);
        }
    }

    /**
     * The image's header is a copy of its DICOM object (the provider's stays as it is), with the
     * bit depths and the rescale of the samples written: 16 bits, the series' pixel value shift
     * taken out by the intercept (as DicomSeriesWriter writes them).
     */
    private static void writeImage(ImageSeries images, ImageId imageId, DicomObjectProvider provider, File file,
            DicomObjectUpdater updater) throws DicomException, IOException {
        SeriesHeader seriesHeader = images.getSeriesHeader();
        String sopInstanceUid = seriesHeader.getImageSopInstanceUid(imageId);
        // Fails before the file is opened, so an image with no header never creates a file.
        if (provider.getDicomObjectByUid(sopInstanceUid) == null) {
            throw new DicomException("No DICOM header for image " + imageId + " of series "
                + seriesHeader.getSeriesInstanceUid());
        }
        DicomObject header = DicomObjectBuilder.of(seriesHeader, images, sopInstanceUid).build(provider, DicomObjectBuilder.MODE_PIXELS);
        // The intercept absorbs the pixel value shift. For example, slope 2, intercept -1024 and
        // shift 1000 write an intercept of -1024 - 2 * 1000 = -3024.
        double rescaleSlope = SeriesHeaderUtils.getRescaleSlope(seriesHeader, imageId);
        header.set(490, Double.valueOf(rescaleSlope));
        header.set(489, Double.valueOf(SeriesHeaderUtils.getRescaleIntercept(seriesHeader, imageId)
            - rescaleSlope * SeriesHeaderUtils.getPixelValueShift(seriesHeader, imageId)));
        // The updater sees the header after the rescale values are set, so it can still change
        // them.
        if (updater != null) {
            updater.update(header);
        }
        DicomFile dicomFile = new DicomFile(file);
        try {
            dicomFile.writeHeader(header, true);
            int frame = seriesHeader.getImageFrameNumberNoThrow(imageId);
            dicomFile.getPixelFile().writeImage(frame, images.getSampleSource(imageId, dicomFile.getPixelFile().getNumberOfSamples()), 0);
        } finally {
            dicomFile.close();
        }
    }

    private static int countImages(SessionSeries series) {
        int count = 0;
        for (int view = 0; view < series.getSeriesCount(); view++) {
            count += series.getImageSeries(view).getImageIds().size();
        }
        // At least 1, so the progress fraction never divides by zero. A series with no images
        // writes no files and never reports progress.
        return Math.max(count, 1);
    }

    private static FilenameProvider inDirectory(final File dir) {
        return new FilenameProvider() {
            public File getFilename(String sopInstanceUid) {
                return new File(dir, sopInstanceUid + ".dcm");
            }
        };
    }
}
