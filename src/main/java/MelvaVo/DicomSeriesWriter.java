/*
 * Writes each image of an ImageSeries to its own DICOM file. writeSeries gets each image's
 * instance UID from the series header and its target file from the filenameProvider field.
 * writeImage then builds a header with DicomObjectBuilder, fills in pixel and rescale attributes,
 * lets adjustHeader change them, and writes the header and then the pixel frame. Inside the
 * private methods, the local named filenameProvider is the series header, not the field.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.syrobex.lib.dicomtools.DicomFile;
import com.syrobex.lib.dicomtools.DicomFileException;
import com.syrobex.lib.dicomtools.FilenameProvider;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.SampleSource;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.imaging.series.SeriesHeaderUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class DicomSeriesWriter extends AbstractSeriesExporter {

    public DicomSeriesWriter(ImageSeries series, SeriesObjectCache objectSource) {
        super(series, objectSource);
    }

    /**
     * Only this constructor sets the filenameProvider field that writeSeries reads.
     */
    public DicomSeriesWriter(ImageSeries series, SeriesObjectCache objectSource, FilenameProvider filenameProvider) {
        super(series, objectSource);
        this.filenameProvider = filenameProvider;
    }

    @Override
    public void writeSeries() throws IOException, DicomException {
        for (ImageId imageId : (List<ImageId>) series.getImageIds()) {
            String sopInstanceUid = createFilenameProvider().getImageSopInstanceUid(imageId);
            File file = filenameProvider.getFilename(sopInstanceUid);
            writeImage(imageId, file);
        }
    }

    private void writeImage(ImageId imageId, File file) throws DicomException, IOException {
        SeriesHeader filenameProvider = createFilenameProvider();
        String sopInstanceUid = filenameProvider.getImageSopInstanceUid(imageId);

        DicomObject dicomObject = DicomObjectBuilder.of(filenameProvider, series, sopInstanceUid).build(null, 0);
        DicomFile dicomFile = new DicomFile(file);
        // Attributes are set and adjustHeader runs before writeHeader, so every change reaches the
        // file; close runs even when a write fails.
        try {
            populateAttributes(dicomObject, imageId);
            adjustHeader(dicomObject);
            dicomFile.writeHeader(dicomObject, true);
            writePixelData(dicomFile, imageId);
        } finally {
            dicomFile.close();
        }
    }

    /**
     * Empty hook called after populateAttributes and before the header is written, so an override
     * sees the final attributes and may change them.
     */
    public void adjustHeader(DicomObject image) throws DicomException {
    }

    private SeriesHeader createFilenameProvider() {
        return series.getSeriesHeader();
    }

    private void populateAttributes(DicomObject dicomObject, ImageId imageId) throws DicomException {
        SeriesHeader filenameProvider = createFilenameProvider();

        // The component count from the image parameters is used only when element 461 is absent.
        // An existing value wins and decides whether 463 is set to 0.
        int numComponents = series.getImageParameters(imageId).getNumberOfComponents();
        if (dicomObject.get(461) == null) {
            dicomObject.set(461, new Integer(numComponents));
        } else {
            numComponents = dicomObject.getI(461);
        }
        if (numComponents > 1) {
            dicomObject.set(463, new Integer(0));
        }

        // 475 and 476 get 16 and 477 gets 15, together and only when 475 is absent; 478 is set to
        // 0 every time.
        if (dicomObject.get(475) == null) {
            dicomObject.set(475, new Integer(16));
            dicomObject.set(476, new Integer(16));
            dicomObject.set(477, new Integer(15));
        }
        dicomObject.set(478, new Integer(0));

        // subtract off pixel value shift
        int pixelValueShift = SeriesHeaderUtils.getPixelValueShift(filenameProvider, imageId);
        double rescaleSlope = SeriesHeaderUtils.getRescaleSlope(filenameProvider, imageId);
        double rescaleIntercept = SeriesHeaderUtils.getRescaleIntercept(filenameProvider, imageId);
        // Example: slope 2, intercept -1000 and shift 24 give an intercept of -1000 - 48 = -1048.
        rescaleIntercept -= rescaleSlope * pixelValueShift;
        dicomObject.set(490, Double.valueOf(rescaleSlope));
        dicomObject.set(489, Double.valueOf(rescaleIntercept));

        // Both 479 and 480 must be present, and each is copied raised by the shift; for example 0
        // and 4071 with shift 24 become 24 and 4095.
        if (filenameProvider.hasElement(imageId, 479)
                && filenameProvider.hasElement(imageId, 480)) {
            Number smallestPixelValue = (Number) filenameProvider
                    .getElementValue(imageId, 479);
            Number largestPixelValue = (Number) filenameProvider.getElementValue(imageId,
                    480);
            setIntegerElement(dicomObject, 479, new Integer(smallestPixelValue
                    .intValue()
                    + pixelValueShift));
            setIntegerElement(dicomObject, 480, new Integer(largestPixelValue
                    .intValue()
                    + pixelValueShift));
        }

        boolean isLossyCompressedImage = SeriesHeaderUtils.isLossyCompressedImage(filenameProvider, imageId);
        boolean isComplete = series.isImageComplete(imageId);
        double intercept = series.getImageIntercept(imageId);
        // An incomplete image gets 504 set to "01", and with a positive intercept it also gets
        // 1313 as the reciprocal; intercept 4 gives 0.25. Otherwise a lossy compressed image,
        // complete or not, takes its 1313 values from the header.
        if (!isComplete) {
            dicomObject.set(504, "01"); //NON-NLS
        }
        if (!isComplete && intercept > 0) {
            dicomObject.set(1313, Double.valueOf(1.0 / intercept));
        } else if (isLossyCompressedImage) {
            copyLutElement(filenameProvider, imageId, dicomObject);
        }
    }

    private static void copyLutElement(SeriesHeader filenameProvider, ImageId imageId, DicomObject toDicom) throws DicomException {
        // The old 1313 values are deleted first, so if the header has none the element stays
        // absent; each header value goes to the matching index.
        toDicom.deleteItem(1313);
        Object[] viewingModes = (Object[]) filenameProvider.getElementValue(imageId, 1313);
        if (viewingModes == null) {
            return;
        }
        for (int i = 0; i < viewingModes.length; i++) {
            toDicom.set(1313, viewingModes[i], i);
        }
    }

    private void writePixelData(DicomFile dicomFile, ImageId imageId) throws DicomFileException, IOException {
        SeriesHeader filenameProvider = createFilenameProvider();
        int imageFrameNumber = filenameProvider.getImageFrameNumberNoThrow(imageId);
        writeFrame(dicomFile, imageId, imageFrameNumber);
    }

    private void writeFrame(DicomFile dicomFile, ImageId imageId, int frameNumber) throws DicomFileException, IOException {
        // The sample source is sized by the pixel file's sample count, and the frame goes to the
        // frame number from the series header.
        SampleSource image = series.getSampleSource(imageId, dicomFile.getPixelFile().getNumberOfSamples());
        dicomFile.getPixelFile().writeImage(frameNumber, image, 0);
    }

    private void setIntegerElement(DicomObject obj, int tag, Integer valueObject) {
        try {
            // Clears the element and sets type 3 before storing the value. A DicomException at any
            // step is swallowed, so it never stops the image write.
            obj.set(tag, null);
            obj.setType(tag, 3);
            obj.set(tag, valueObject);
        } catch (DicomException e) {
            // eat the exception
        }
    }

    @Override
    public String getPath() {
        return series.getSeriesHeader().getSeriesInstanceUid();
    }
}
