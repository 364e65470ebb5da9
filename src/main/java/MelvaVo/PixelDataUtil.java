package MelvaVo;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

import java.io.IOException;

/**
 * Writes raw pixel bytes into the pixel data element (7FE0,0010) of a DICOM object.
 */
public final class PixelDataUtil {

    private static final int PIXEL_DATA_GROUP = 0x7FE0;
    private static final int PIXEL_DATA_ELEMENT = 0x0010;

    private PixelDataUtil() {
    }

    /** Replaces the object's pixel data by the bytes; returns the object. */
    public static DicomObject writePixelData(DicomObject object, byte[] data) throws IOException {
        try {
            // Replaces any existing pixel data. The same object that was passed in is changed and
            // returned.
            object.set_ge(PIXEL_DATA_GROUP, PIXEL_DATA_ELEMENT, data);
        } catch (DicomException e) {
            // Wraps the DicomException so callers only handle IOException. Its message and cause
            // are kept.
            throw new IOException(e.getMessage(), e);
        }
        return object;
    }
}
