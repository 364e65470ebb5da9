/*
 * Each constant carries a field type name, such as "PatientDOB", and registers that name and
 * itself with EnumInstanceMap as the enum is initialised. getInstance turns a string back into a
 * constant through EnumInstanceMap.lookup. toString is delegated to EnumInstanceMap as well.
 */
package DrariNix.Export;

import com.syrobex.tools.lib.EnumInstanceMap;

/**
 * Type safe enumeration of the header fields that will be used
 * in the exported report header.
 *
 */
public enum HeaderFieldType {
    PATIENT_NAME("Patient"),
    PATIENT_DATE_OF_BIRTH("PatientDOB"),
    PATIENT_ID("PatientID"),
    REFERING_PHYSICIAN("ReferingPhysician"),
    ORGANIZATION("Organization"),
    STUDY_DATE("StudyDate"),
    ACCESSION("Accession"),
    REQUESTED_PROCEDURE_ID("RequestedProcedureID"),
    STUDY_DESCRIPTION("StudyDescription"),
    MODALITY("Modality"),
    REPORTING_MD("ReportingMD"),
    DICTATED_STUDY_DATE("DictatedStudyDate"),
    ORDER_STATUS("OrderStatus");

    private final String mFieldTypeName;

    HeaderFieldType(String name) {
        mFieldTypeName = name;
        EnumInstanceMap.register(mFieldTypeName, this);
    }

    public String getFieldTypeName() {
        return mFieldTypeName;
    }

    @Override
    public String toString() {
        return EnumInstanceMap.toString(this);
    }

    /**
     * A null from lookup becomes InvalidHeaderFieldTypeException, so callers never receive null.
     * The message quotes the rejected string, for example "Unknown [Foo] header field type".
     */
    public static HeaderFieldType getInstance(String name) throws InvalidHeaderFieldTypeException  {
        final HeaderFieldType type = (HeaderFieldType)EnumInstanceMap.lookup(HeaderFieldType.class, name);
        if (type == null) {
             throw new InvalidHeaderFieldTypeException("Unknown [" + name + "] header field type") {};
        }
        return type;
    }    
}
