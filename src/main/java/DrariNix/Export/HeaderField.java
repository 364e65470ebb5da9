/*
 * Defines labelled header fields, each turning an order header and a patient into one display
 * string, plus a factory that builds one default instance of each field type. getAllHeaderFields
 * keys every field by its HeaderFieldType, so a caller can look a field up by type, change its
 * label through setLabel, and then call getValue once per report. The label is the only mutable
 * state. Because the map holds shared instances, a label change shows up in every later lookup
 * from that same map. Every subclass except the order-status one has a no-argument constructor
 * that supplies a default label, and a label constructor that fixes its type.
 */
package DrariNix.Export;

import DrariNix.Gui.OrderStatusProvider;
import DrariNix.Gui.ReportViewer;
import DrariNix.Util.ReportViewerUtil;

import GartaTro.OrderHeader;
import GartaTro.Patient;

import java.util.HashMap;
import java.util.Map;

public abstract class HeaderField
{
    /**
     * Fixed at construction because it is the key the factory stores the field under, so it must
     * not change while the field is in the map.
     */
    private final HeaderFieldType mType;
    /**
     * Not final so that configured labels can replace the default text after the map is built.
     */
    private String mLabel;

    public HeaderField(HeaderFieldType type, String label)
    {
        mType = type;
        mLabel = label;
    }

    public HeaderFieldType getType()
    {
        return mType;
    }

    public String getLabel()
    {
        return mLabel;
    }

    public void setLabel(String label)
    {
        mLabel = label;
    }

    /**
     * Returns the text shown beside the label. The patient fields read only the patient and the
     * others read only the header, except the order-status field, which asks its provider. Only
     * the organization field and the dictated-date field substitute "Not available" for a null
     * value; the rest return the getter result as it is.
     */
    public abstract String getValue(OrderHeader header, Patient patient);

    /**
     * Builds a new map and new field instances on every call, so label changes made on one map
     * never reach another. The map holds thirteen entries when all types differ. If two fields
     * shared a type, the later put would replace the earlier one. The provider is passed only to
     * the order-status field.
     */
    public static Map getAllHeaderFields(OrderStatusProvider orderStatusProvider)
    {
        Map map = new HashMap();
        addDefaultHeaderField(new PatientNameField(), map);
        addDefaultHeaderField(new PatientDateOfBirthField(), map);
        addDefaultHeaderField(new PatientIdField(), map);
        addDefaultHeaderField(new ReferringPhysicianField(), map);
        addDefaultHeaderField(new OrganizationField(), map);
        addDefaultHeaderField(new StudyDateField(), map);
        addDefaultHeaderField(new AccessionNumberField(), map);
        addDefaultHeaderField(new RequestedProcedureIdField(), map);
        addDefaultHeaderField(new StudyDescriptionField(), map);
        addDefaultHeaderField(new ModalityField(), map);
        addDefaultHeaderField(new ReportingMDField(), map);
        addDefaultHeaderField(new DictatedStudyDateField(), map);
        addDefaultHeaderField(new OrderStatusField(orderStatusProvider), map);
        return map;
    }

    /**
     * Stores the field under its own type, which is the key HeaderRenderer later uses for lookups
     * and label overrides.
     */
    private static void addDefaultHeaderField(HeaderField field, Map map)
    {
        map.put(field.getType(), field);
    }

    public static class AccessionNumberField extends HeaderField
    {
        public AccessionNumberField()
        {
            this("Accession Number");
        }

        public AccessionNumberField(String label)
        {
            super(HeaderFieldType.ACCESSION, label);
        }

        public String getValue(OrderHeader header, Patient patient)
        {
            return header.getAccession();
        }
    }

    public static class DictatedStudyDateField extends HeaderField
    {
        public DictatedStudyDateField()
        {
            this("Dictated Study Date");
        }

        public DictatedStudyDateField(String label)
        {
            super(HeaderFieldType.DICTATED_STUDY_DATE, label);
        }

        public String getValue(OrderHeader header, Patient patient)
        {
            // Checked first because calling getTime on a null date would throw before any
            // formatting took place.
            if (header.getDictatedStudyDate() == null)
            {
                return "Not available";
            }
            // Formats the getTime() value with the shared default date-time format from
            // ReportViewerUtil.
            return ReportViewerUtil.DEFAULT_DATETIME_FORMAT.format(header.getDictatedStudyDate().getTime());
        }
    }

    public static class ModalityField extends HeaderField
    {
        public ModalityField()
        {
            this("Modality");
        }

        public ModalityField(String label)
        {
            super(HeaderFieldType.MODALITY, label);
        }

        public String getValue(OrderHeader header, Patient patient)
        {
            return header.getModality();
        }
    }

    public static class OrderStatusField extends HeaderField
    {
        /**
         * Kept so that the status is looked up through the provider each time getValue runs,
         * rather than read from the header.
         */
        private final OrderStatusProvider mOrderStatusProvider;

        public OrderStatusField(OrderStatusProvider orderStatusProvider)
        {
            this("Order Status", orderStatusProvider);
        }

        public OrderStatusField(String label, OrderStatusProvider orderStatusProvider)
        {
            super(HeaderFieldType.ORDER_STATUS, label);
            mOrderStatusProvider = orderStatusProvider;
        }

        public String getValue(OrderHeader header, Patient patient)
        {
            // The provider receives the whole header and decides what status text to return.
            return mOrderStatusProvider.getStatus(header);
        }
    }

    public static class OrganizationField extends HeaderField
    {
        public OrganizationField()
        {
            this("Organization");
        }

        public OrganizationField(String label)
        {
            super(HeaderFieldType.ORGANIZATION, label);
        }

        public String getValue(OrderHeader header, Patient patient)
        {
            // The getter is called twice, once for the null test and once for the result.
            return header.getOrganization() != null ?
                    header.getOrganization() : "Not available";
        }
    }

    public static class PatientDateOfBirthField extends HeaderField
    {
        public PatientDateOfBirthField()
        {
            this("Patient DOB");
        }

        public PatientDateOfBirthField(String label)
        {
            super(HeaderFieldType.PATIENT_DATE_OF_BIRTH, label);
        }

        public String getValue(OrderHeader header, Patient patient)
        {
            // Birth-date formatting, including any handling of a missing date, is left entirely to
            // ReportViewer; the header is ignored.
            return ReportViewer.formatPatientBirthDate(patient);
        }
    }

    public static class PatientIdField extends HeaderField
    {
        public PatientIdField()
        {
           this("Patient ID");
        }

        public PatientIdField(String label)
        {
            super(HeaderFieldType.PATIENT_ID, label);
        }

        public String getValue(OrderHeader header, Patient patient)
        {
            // Reads only the patient, so a null patient throws here, while a null header would
            // not.
            return patient.getId();
        }
    }

    public static class PatientNameField extends HeaderField
    {
        public PatientNameField()
        {
            this("Patient");
        }

        public PatientNameField(String label)
        {
            super(HeaderFieldType.PATIENT_NAME, label);
        }

        public String getValue(OrderHeader header, Patient patient)
        {
            return patient.getName();
        }
    }

    public static class ReferringPhysicianField extends HeaderField
    {
        public ReferringPhysicianField()
        {
            this("Referring Physician");
        }

        public ReferringPhysicianField(String label)
        {
            super(HeaderFieldType.REFERING_PHYSICIAN, label);
        }

        public String getValue(OrderHeader header, Patient patient)
        {
            return header.getReferringPhysician();
        }
    }

    public static class ReportingMDField extends HeaderField
    {
        public ReportingMDField()
        {
            this("Reporting MD");
        }

        public ReportingMDField(String label)
        {
            super(HeaderFieldType.REPORTING_MD, label);
        }

        public String getValue(OrderHeader header, Patient patient)
        {
            return header.getReportingMd();
        }
    }

    public static class RequestedProcedureIdField extends HeaderField
    {
        public RequestedProcedureIdField()
        {
            this("Requested Proc. ID");
        }

        public RequestedProcedureIdField(String label)
        {
            super(HeaderFieldType.REQUESTED_PROCEDURE_ID, label);
        }

        public String getValue(OrderHeader header, Patient patient)
        {
            return header.getRequestedProcedureId();
        }
    }

    public static class StudyDateField extends HeaderField
    {
        public StudyDateField()
        {
            this("Date of Study");
        }

        public StudyDateField(String label)
        {
            super(HeaderFieldType.STUDY_DATE, label);
        }

        public String getValue(OrderHeader header, Patient patient)
        {
            // Unlike the dictated date, both the formatting and its second argument, "UNKNOWN",
            // are passed to ReportViewer.
            return ReportViewer.formatOrderHeaderStudyDateTime(header, "UNKNOWN");
        }
    }

    public static class StudyDescriptionField extends HeaderField
    {
        public StudyDescriptionField()
        {
            this("Study Description");
        }

        public StudyDescriptionField(String label)
        {
            super(HeaderFieldType.STUDY_DESCRIPTION, label);
        }

        public String getValue(OrderHeader header, Patient patient)
        {
            return header.getDescription();
        }
    }
}
