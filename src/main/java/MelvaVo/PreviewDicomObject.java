package MelvaVo;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

import java.io.IOException;

/**
 * Exports a PT series image by image (as DicomSeriesWriter) and tells its attenuation correction,
 * read from a preview DICOM object of the series, built on first need.
 */
public class PreviewDicomObject extends DicomSeriesWriter implements DicomObjectHandler {

    private ContrastType contrastType;
    private DicomObject preview;

    public PreviewDicomObject(ImageSeries series, SeriesObjectCache objectSource) {
        super(series, objectSource);
    }

    @Override
    public ContrastType getReader() {
        // The first call caches its result, and a failed read caches UNKNOWN so the object is not
        // built again. The preview stays null after a failure.
        if (contrastType == null) {
            try {
                preview = createDicomObject(series);
                accept(preview);
            } catch (DicomException e) {
                contrastType = ContrastType.UNKNOWN;
            } catch (IOException e) {
                contrastType = ContrastType.UNKNOWN;
            }
        }
        return contrastType;
    }

    @Override
    public void accept(DicomObject dob) {
        // Any object passed in replaces the cached contrast type.
        contrastType = AttenuationCorrection.detectAttenuation(dob);
    }

    @Override
    public void beforeExport(ProtocolRepository repository) throws DicomException, IOException {
        // An undetected attenuation correction is reported to the user.
        if (getReader() == ContrastType.UNKNOWN && preview != null) {
            AttenuationCorrection.storeAttenuationLater(repository, preview, contrastType);
        }
    }
}
