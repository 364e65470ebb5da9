package MelvaVo;

import StringUtilities.StringCheck;

import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.worklist.integration.OrderId;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * A simple implementation of {@link OrderId} that is based on patient ID and accession number.
 */
public class SimpleOrderId implements OrderId {

    private final String patientId;
    private final String accessionNumber;
    private final String studyInstanceUid;

    /**
     * Creates a new instance based on the DICOM header attributes of the given series header.
     *
     * @param seriesHeader the series header to generate an order id from
     */
    public SimpleOrderId(SeriesHeader seriesHeader) {
        this(seriesHeader.getPatientId(), seriesHeader.getStudyAccessionNumber(),
                seriesHeader.getStudyInstanceUid());
    }

    /**
     * Creates a new instance based on the patient ID, accession number and study UID of the given study.
     * @param study the study to extract the patient ID, accession number and study UID from
     */
    public SimpleOrderId(SessionStudy study) {
        this(study.getListener().getPatientId(), study.getAccessionNumber(),
                study.getStudyUid());
    }

    /**
     * Creates a new instance based on a patient ID and accession number.
     * @param patientId the patient ID
     * @param accessionNumber the accession number
     */
    public SimpleOrderId(String patientId, String accessionNumber) {
        this(patientId, accessionNumber, "");
    }

    public SimpleOrderId(String patientId, String accessionNumber, String studyInstanceUid) {
        // Patient ID and accession number are normalized before storing, so equality compares
        // normalized values; the study UID is stored as given.
        this.patientId = OrderIdFactory.normalize(patientId);
        this.accessionNumber = OrderIdFactory.normalize(accessionNumber);
        this.studyInstanceUid = studyInstanceUid;
    }

    @Override
    public String getPatientId() {
        return patientId;
    }

    @Override
    public String getAccessionNumber() {
        return accessionNumber;
    }

    public String getStudyInstanceUid() {
        return studyInstanceUid;
    }

    /**
     * Two matching modes. If patient ID or accession number is blank, only another SimpleOrderId
     * in the same mode with an equal study UID matches. Otherwise any OrderId with equal patient
     * ID and accession number matches, whatever its study UID.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof OrderId)) {
            return false;
        }

        OrderId other = (OrderId) obj;

        if (isStudyUidOnly()) {
            return (other instanceof SimpleOrderId) &&
                    ((SimpleOrderId) other).isStudyUidOnly() &&
                    studyInstanceUid.equals(((SimpleOrderId) other).studyInstanceUid);
        }
        return patientId.equals(other.getPatientId()) && accessionNumber.equals(other.getAccessionNumber());
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares in each mode, so equal ids hash alike.
        // HashCodeBuilder needs both seeds to be odd.
        HashCodeBuilder builder = new HashCodeBuilder(665, 527);

        if (isStudyUidOnly()) {
            return builder.append(studyInstanceUid).toHashCode();
        }
        return builder.append(accessionNumber).append(patientId).toHashCode();
    }

    @Override
    public String toString() {
        ToStringBuilder builder = new ToStringBuilder(this);

        if (isStudyUidOnly()) {
            builder.append("Study Instance UID", studyInstanceUid);
        } else {
            builder.append("Patient ID", patientId)
                    .append("Accession Number", accessionNumber);
        }

        return builder.toString();
    }

    /**
     * A blank patient ID or a blank accession number switches to matching by study UID.
     */
    private boolean isStudyUidOnly() {
        return StringCheck.isStringBlank(accessionNumber) || StringCheck.isStringBlank(patientId);
    }
}
