/*
 * Numeric content item holding a double value and its coded units; during serialization both go
 * into one nested measured-value object stored under key 1440.
 */
package com.syrobex.datamodels.dicom.sr;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.syrobex.datamodels.dicom.CodeSequence;

import java.util.List;

public class NumericContentItem extends ContentItem {
    private final double mNumericValue;
    private final CodeSequence mMeasurementUnits;

    public NumericContentItem(final CodeSequence conceptName, final RelationshipType relationshipType,
            final double numericValue, final CodeSequence measurementUnits, final List content) {
        super(ValueType.NUM, conceptName, relationshipType, content);
        mNumericValue = numericValue;
        mMeasurementUnits = measurementUnits;
    }

    public double getNumericValue() {
        return mNumericValue;
    }

    public CodeSequence getMeasurementUnits() {
        return mMeasurementUnits;
    }

    @Override
    public void addDicomAttributes(final DicomObject dicomObject) throws DicomException {
        final DicomObject measuredValueObject = new DicomObject();
        // The primitive is boxed before it is handed to DicomObject.set; the units must be
        // non-null, since the next line serializes them.
        measuredValueObject.set(1329, new Double(mNumericValue));
        measuredValueObject.set(1321, mMeasurementUnits.asDicomObject());
        dicomObject.set(1440, measuredValueObject);
    }

    @Override
    public String toString() {
        // A value of 12.5 gives "NUM <concept> = 12.5 <units>", with both code sequences rendered
        // by their own toString.
        return super.toString() + " = " + getNumericValue() + " " + getMeasurementUnits();
    }
}
