package MelvaVo;

import com.garberex.dicom.DicomException;
import com.google.common.collect.ImmutableList;

public class DicomObjectLoader2 implements DicomSeriesConverter {
    private final Viewer context;
    
    public DicomObjectLoader2(Viewer context) {
        this.context = context;
    }
    
    /**
     * This delegates to SeriesPreviewLoader with the viewer given at construction; a
     * DicomException propagates to the caller.
     */
    public DicomSeries2 convert(ImmutableList dicomObjects) throws DicomException {
        return SeriesPreviewLoader.create(context, dicomObjects);
    }
    
}
