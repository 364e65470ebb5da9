package com.syrobex.lib.dicomtools;

/**
 * Read access to elements of a DICOM object or sequence item by integer tag.
 */
public interface DicomValueAccessor {

    /**
     * Returns true if the object has the specified element.
     */
    public boolean hasElement(int elementTag);

    /**
     * Gets the specified element's value as a JDT value type. Returns null if
     * the element is not found.
     *
     */
    public Object getElementValue(int elementTag);

    /**
     * Gets the specified element's value as a JDT value type. Returns the
     * specified default if not found.
     *
     */
    public Object getElementValue(int elementTag, Object defaultValue);

    /**
     * Gets the specified element's value as a int. Returns the specified
     * default if the value is not found or if the value cannot be converted to
     * an int.
     *
     */
    public int getElementValueInt(int elementTag, int defaultValue);

    /**
     * Gets the specified element's value as a double. Returns the specified
     * default if the value is not found or if the value cannot be converted to
     * a double.
     *
     */
    public double getElementValueDouble(int elementTag, double defaultValue);

    /**
     * Gets the specified element's value as a String. Returns the specified
     * default if the value is not found or if the value cannot be converted to
     * a String.
     *
     */
    public String getElementValueString(int elementTag, String defaultValue);

    /**
     * Gets the specified sequence. Returns null if the tag does not denote a
     * sequence. Each DicomValueAccessor returned in the array corresponds to
     * one item in the sequence.
     *
     */
    public DicomValueAccessor[] getSequence(int elementTag);

    /**
     * Gets the specified item in the specified sequence. Returns null if the
     * sequence or the item in the sequence could not be found.
     *
     */
    public DicomValueAccessor getSequenceItem(int elementTag, int item);

    /**
     * Returns all the tags for the elements in this DicomObject or
     * DicomSequenceItem so the caller can iterate on the elements if desired.
     * There are no guarantees about the order in which the tags are returned.
     *
     */
    public int[] getTags();

}
