package com.syrobex.datamodels.dicom;

import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class DicomAttributeTest {

    /** Patient's Size is (0010,1020) and Patient's Weight (0010,1030); each tag finds its own attribute. */
    @Test
    void patientSizeAndWeightHaveTheirOwnTags() {
        // Group and element are passed as separate numbers; the two attributes differ only in the
        // element, 0x1020 against 0x1030.
        assertSame(DicomAttribute.PatientSize, DicomAttribute.getInstance(0x0010, 0x1020));
        assertSame(DicomAttribute.PatientWeight, DicomAttribute.getInstance(0x0010, 0x1030));
    }
}
