/*
 * Exports one image series into its own directory. attachFile must run first: it derives the
 * output directory from the series UID and index, and it builds a filename provider that names
 * each image by its position in the series. exportTo then checks that the directory is set, runs
 * the beforeExport hook, creates the directory, and lets the subclass write the images. It
 * finishes by storing a data.properties file that records the directory. getName also needs
 * attachFile to have run, and equality and hashing depend only on the series.
 */
package MelvaVo;

import DateUtilities.DateUtilities;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.google.common.base.Preconditions;
import com.syrobex.lib.dicomtools.FilenameProvider;
import com.syrobex.lib.imaging.ImageId;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractSeriesExporter implements DicomExportJob {
    public final ImageSeries series;
    public final SeriesObjectCache objectSource;
    public String outputDirectory = null;
    public FilenameProvider filenameProvider;
    
    public AbstractSeriesExporter(ImageSeries series, SeriesObjectCache objectSource) {
        this.series = series;
        this.objectSource = objectSource;
    }

    public DicomObject createDicomObject(ImageSeries series) throws DicomException, IOException {
        return this.objectSource.loadObject(series);
    }

    /**
     * The hash is derived only from the series, which keeps it consistent with equals. A null
     * series gives 31.
     */
    public int hashCode() {
        int i = 1;
        i = 31 * i + (this.series == null ? 0 : this.series.hashCode());
        return i;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Classes are compared exactly, so two different exporter subclasses for the same series
        // are never equal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        AbstractSeriesExporter other = (AbstractSeriesExporter) obj;
        if (this.series == null) {
            if (other.series != null) {
                return false;
            }
        } else if (!this.series.equals(other.series)) {
            return false;
        }
        return true;
    }

    public Date getDate() {
        return DateUtilities.getDate(this.series.getSeriesHeader().getSeriesDate(), this.series.getSeriesHeader()
                .getSeriesTime());
    }

    public abstract void writeSeries() throws DicomException, IOException;

    /**
     * The steps run in this order: null check, timer start, beforeExport, directory creation (its
     * result is ignored), writeSeries, then the properties file. If beforeExport or writeSeries
     * throws, no properties file is written and no elapsed time is logged.
     */
    public void exportTo(String timerName, ProtocolRepository eventBus) throws DicomException, IOException {
        Preconditions.checkNotNull(this.outputDirectory);
        PetCtLogger.startTimer(timerName, "About to export data to " + this.outputDirectory);
        beforeExport(eventBus);
        new File(this.outputDirectory).mkdirs();
        writeSeries();

        // The properties file lives inside the output directory and is keyed by the series
        // instance UID.
        SeriesPropertiesFile propertiesFile = new SeriesPropertiesFile(this.outputDirectory, this.series.getSeriesHeader().getSeriesInstanceUid());
        
        propertiesFile.setDicomDir(this.outputDirectory);
        propertiesFile.storeNewFile();

        PetCtLogger.logElapsedTime(timerName, "Finished exported data to " + this.outputDirectory);
    }

    /**
     * The default hook does nothing. It runs before the output directory is created.
     */
    public void beforeExport(ProtocolRepository eventBus) throws DicomException, IOException {
    }

    /**
     * Each call recomputes the directory and rebuilds the index map from the series' current image
     * list. Images added to the series later get no filename until this is called again.
     */
    public void attachFile(File rootOutputDirectory) {
        Preconditions.checkNotNull(rootOutputDirectory);
        this.outputDirectory = buildOutputPath(rootOutputDirectory, this.series);
        this.filenameProvider = createFilenameProvider();
    }

    /**
     * For example, root "/out", UID "1.2.3" and series index 0 give "/out/1.2.3-0".
     */
    public static String buildOutputPath(File rootOutputDirectory, ImageSeries imageContext) {
        return rootOutputDirectory + File.separator + imageContext.getSeriesHeader().getSeriesInstanceUid() + "-"
                + imageContext.getSeriesIndex();
    }

    public String getName() {
        Preconditions.checkNotNull(this.outputDirectory);
        return this.outputDirectory;
    }

    public boolean isValid() {
        return this.series.areAllImagesViewed();
    }

    /**
     * Frames of reference are compared by identity with ==, not with equals.
     */
    public boolean isSameSeries(ImageSeries series) {
        return this.series.getFrameOfReference() == series.getFrameOfReference();
    }

    public ImageSeries getSeries() {
        return this.series;
    }

    /**
     * Each image's SOP instance UID maps to its zero-based position in the series. If two images
     * share a UID, the later position overwrites the earlier one.
     */
    private FilenameProvider createFilenameProvider() {
        final Map indexes = new HashMap();
        int index = 0;
        for (ImageId imageId : (List<ImageId>) this.series.getSeriesInfo().getImages()) {
            indexes.put(this.series.getSeriesHeader().getImageSopInstanceUid(imageId), new Integer(index++));
        }

        // The provider reads outputDirectory when it is called, not when it is created.
        return new FilenameProvider() {
            public File getFilename(String sopInstanceUid) throws IOException {
                // An unknown UID makes get return null, and unboxing that null throws
                // NullPointerException.
                int index = ((Integer) indexes.get(sopInstanceUid)).intValue();
                // The index is zero-padded to eight digits, so index 12 becomes "00000012.dcm".
                String filename = String.format("%08d", new Object[] { Integer.valueOf(index) }) + ".dcm";
                return new File(AbstractSeriesExporter.this.outputDirectory, filename);
            }
        };
    }
}
