package MelvaVo;

import com.garberex.dicom.DicomException;

/**
 * A Factory for creating a {@link SeriesCallback}.
 */
public interface SeriesCallbackFactory {
    /**
     * Declares DicomException, so creation can fail before any callback exists.
     */
    SeriesCallback create(final AdvancedVisualizationBlock reader) throws DicomException;
}
