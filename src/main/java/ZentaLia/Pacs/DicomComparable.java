package ZentaLia.Pacs;

/**
 * An interface to normalize encoding of data.
 */
public interface DicomComparable {
    /**
     * Implementations return the value in the form used for DICOM encoding and comparison; the
     * input may be any object and the result type is implementation-defined.
     */
    Object getDicomValue(Object value);
}
