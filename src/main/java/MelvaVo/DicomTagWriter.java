/*
 * Copies study metadata from a SeriesHeader into a DicomObject by numeric tag index. writeAll
 * writes the patient, study and series groups in that order. writeInstanceIdentity sets the UID,
 * instance number and the date and time separately.
 */
package MelvaVo;

import DateUtilities.DateUtilities;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UID;
import com.syrobex.lib.imaging.series.SeriesHeader;

import java.util.Date;

public class DicomTagWriter {
    
    public static void writeAll(DicomObject di, SeriesHeader header) throws DicomException {
        writePatientModule(di, header);
        writeStudyModule(di, header);
        writeSeriesModule(di, header);
    }
    
    public static void writePatientModule(DicomObject di, SeriesHeader header) throws DicomException {
            di.set(147, header.getPatientName());
            di.set(148, header.getPatientId());
            di.set(150, header.getPatientBirthDate());
            di.set(152, header.getPatientSex());
    }
    
    public static void writeStudyModule(DicomObject di, SeriesHeader header) throws DicomException {
            di.set(425, header.getStudyInstanceUid());
            di.set(64, header.getStudyDate());
            di.set(70, header.getStudyTime());
            di.set(88, header.getStudyReferringPhysiciansName());
            di.set(427, header.getStudyId());
            di.set(77, header.getStudyAccessionNumber());
            di.set(95, header.getStudyDescription());
    }

    public static void writeSeriesModule(DicomObject di, SeriesHeader header) throws DicomException {
            // The series group writes a fixed vendor string and ProductInfo's name and display
            // version, not values from the header. Only the institution name comes from the
            // header.
            di.set(84, "SYROBEX MEDICAL SYSTEMS");
            di.set(105, ProductInfo.getProductName());
            di.set(236, ProductInfo.getDisplayVersion());
            di.set(85, header.getSeriesInstitutionName());
     }
    
    public static void writeInstanceIdentity(DicomObject di, int uidIndex, String prefix, int instanceId, Date date)
            throws DicomException {
        try {
            // uidIndex selects an entry from the library's UID table, and that entry's value is
            // stored.
            di.set(62, UID.getUIDEntry(uidIndex).getValue());
            di.set(63, prefix + "." + instanceId);
            di.set(59, DateUtilities.getDicomDateString(date));
            di.set(60, DateUtilities.getDicomTimeString(date));
        } catch (IllegalValueException e) {
            DicomException de = new DicomException(e.getMessage());
            de.setStackTrace(e.getStackTrace());
            throw(de);
        }
    }

}
