/*
 * Checks AttributeDiffChecker.differsInAnyAttribute on two series models. Name separators, letter
 * case, blanks around values, fractional seconds and a blank value on one side are no difference.
 * A different description, name or whole second of time is a difference.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.MapDataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;

import java.util.Arrays;
import java.util.Collection;

import org.junit.jupiter.api.Test;

class AttributeDiffCheckerTest {

    /**
     * Only four of the seven attributes the model lists are set; the rest stay unset on both
     * sides.
     */
    private static DataModel series(String name, String modality, String description, String time) {
        DataModel model = new MapDataModel() {
            // Overriding getProperties decides which attributes the checker compares.
            public Collection getProperties() {
                return Arrays.asList(DicomAttribute.PatientID, DicomAttribute.PatientName,
                        DicomAttribute.AccessionNumber, DicomAttribute.Modality, DicomAttribute.SeriesDescription,
                        DicomAttribute.SeriesTime, DicomAttribute.SeriesDate);
            }
        };
        model.setProperty(DicomAttribute.PatientName, name);
        model.setProperty(DicomAttribute.Modality, modality);
        model.setProperty(DicomAttribute.SeriesDescription, description);
        model.setProperty(DicomAttribute.SeriesTime, time);
        return model;
    }

    @Test
    void separatorsCaseFractionalSecondsAndBlanksAreNoDifference() {
        // '^' against a space, upper against mixed case, a leading or trailing blank, and ".123"
        // seconds against none are each treated as equal.
        assertFalse(AttributeDiffChecker.differsInAnyAttribute(
                series("DOE^JOHN", " ct", "Axial", "120000.123"),
                series("Doe John", "CT", "AXIAL ", "120000")));
        // A blank modality on one side does not count against "MR" on the other.
        assertFalse(AttributeDiffChecker.differsInAnyAttribute(
                series("DOE^JOHN", "", "Axial", "120000"),
                series("DOE^JOHN", "MR", "Axial", "120000")));
    }

    @Test
    void anotherValueIsADifference() {
        assertTrue(AttributeDiffChecker.differsInAnyAttribute(
                series("DOE^JOHN", "CT", "Axial", "120000"),
                series("DOE^JOHN", "CT", "Coronal", "120000")));
        assertTrue(AttributeDiffChecker.differsInAnyAttribute(
                series("DOE^JOHN", "CT", "Axial", "120000"),
                series("DOE^JANE", "CT", "Axial", "120000")));
        // 120000 against 120001.5 differs in the whole second, not only in the fraction, so it
        // counts.
        assertTrue(AttributeDiffChecker.differsInAnyAttribute(
                series("DOE^JOHN", "CT", "Axial", "120000"),
                series("DOE^JOHN", "CT", "Axial", "120001.5")));
    }
}
