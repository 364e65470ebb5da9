/*
 * Turns a list of DICOM objects into a study presentation listener by passing them, with the
 * viewer given at construction, to SeriesPreviewLoader.create.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.google.common.collect.ImmutableList;

public class SeriesPreviewConverter implements DicomSeriesConverter {
    /**
     * The same viewer is passed to every conversion.
     */
    private final Viewer context;
    
    public SeriesPreviewConverter(Viewer context) {
        this.context = context;
    }
    
    public StudyPresentationListener convert(ImmutableList dicomObjects) throws DicomException {
        return SeriesPreviewLoader.create(context, dicomObjects);
    }
    
}
