/*
 * Builds typed reads, defaulted reads and sequence access on top of the single
 * getElementValue(int) that subclasses supply. Every method here goes through that call and treats
 * a null result as an absent element.
 */
package com.syrobex.lib.dicomtools;

public abstract class AbstractDicomValueAccessor implements DicomValueAccessor {

    @Override
    public boolean hasElement(int tag) {
        return !(getElementValue(tag) == null);
    }

    @Override
    public Object getElementValue(int tag, Object defaultValue) {
        Object val = getElementValue(tag);
        return (val != null) ? val : defaultValue;
    }

    @Override
    public int getElementValueInt(int tag, int defaultValue) {
        // The value is cast to Number, so a stored non-numeric value throws ClassCastException
        // instead of returning the default. intValue truncates, so a stored 2.7 gives 2.
        Number number = (Number) getElementValue(tag);
        return (number != null) ? number.intValue() : defaultValue;
    }

    @Override
    public double getElementValueDouble(int tag, double defaultValue) {
        Number number = (Number) getElementValue(tag);
        return (number != null) ? number.doubleValue() : defaultValue;
    }

    @Override
    public String getElementValueString(int tag, String defaultValue) {
        String value = (String) getElementValue(tag);
        return (value != null) ? value : defaultValue;
    }

    @Override
    public DicomValueAccessor[] getSequence(int tag) {
        // The tag is checked against DicomTagMultiplicity before any lookup, so a non-sequence tag
        // throws even when the element is absent.
        if (!DicomTagMultiplicity.isSequence(tag)) {
            throw new IllegalArgumentException("Specified DICOM tag is not a recognized sequence.");
        }
        return (DicomValueAccessor[]) getElementValue(tag);
    }

    @Override
    public DicomValueAccessor getSequenceItem(int tag, int itemNumber) {
        DicomValueAccessor[] sequence = getSequence(tag);
        // Items are zero-based, so a two-item sequence answers 0 and 1, and 2 returns null, as
        // does an absent sequence.
        return (sequence != null && itemNumber < sequence.length) ? sequence[itemNumber] : null;
    }
}
