/*
 * Turns one search Term into a SQL condition string, choosing the form by attribute name. Modality
 * terms expand to equality checks joined by or. StudyInstanceUID is qualified with study_table.
 * Study description and referring physician compare an upper-cased column with an upper-cased
 * value. Date-valued DICOM attributes are rewritten from YYYYMMDD to dashed form, and every other
 * attribute has its value upper-cased. The three-argument toSql comes from SqlMatchConvertor.
 */
package MelvaVo;

import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import com.syrobex.datamodels.dicom.DicomAttribute;

import java.util.Date;
import java.util.Iterator;

public class StudySearchSqlBuilder extends SqlMatchConvertor {

    @Override
    public String toSql(final Term term) {

        if (term.getAttribute().equals("ModalitiesInStudy")) {
            return modalitiesToSql(term.getOperator(), term.getValue());

        } else if (term.getAttribute().equals("StudyInstanceUID")) {
            return toSql(term.getOperator(), "study_table.StudyInstanceUID", term.getValue());

        } else if (term.getAttribute().equals(DicomAttribute.StudyDescription.getName())
                || term.getAttribute().equals(DicomAttribute.ReferringPhysiciansName.getName())) {
            return toSql(term.getOperator(), "upper( " + term.getAttribute() + " )", term.getValue().toUpperCase());

        } else {
            DicomAttribute attributeFromName = DicomAttribute.getAttributeFromName(term.getAttribute());
            if (attributeFromName != null && attributeFromName.getValueClass().equals(Date.class)) {
                // YYYYMMDD -> YYYY-MM-DD
                String date = term.getValue();
                // A null date gives an empty string instead of a condition.
                if (date == null) {
                    return "";
                }
                // Takes characters 0–3, a dash, characters 4–5, a dash, then the rest; a value
                // shorter than six characters makes substring throw.
                String year = date.substring(0, 4);
                year = year + "-" + date.substring(4, 6);
                year = year + "-" + date.substring(6);
                return toSql(term.getOperator(), term.getAttribute(), year);
            }
            return toSql(term.getOperator(), term.getAttribute(), term.getValue().toUpperCase());
        }
    }

    /**
     * Example: if the operand splits into "CT" and " MR", the result is "( Modality = 'CT' ) or (
     * Modality = 'MR' )"; each part is trimmed and its single quotes are doubled, and an empty
     * split gives an empty string.
     */
    private String modalitiesToSql(final Operator operator, final String modalities) {
        StringBuffer buffer = new StringBuffer();
        Iterator iterator = Operator.splitOperand(modalities).iterator();
        while (iterator.hasNext()) {
            String modality = (String)iterator.next();
            buffer.append("( ").append("Modality"
                                       + "" + " = '").append(modality.trim().replace("'", "''")).append("'").append(" )");
            if (iterator.hasNext()) {
                buffer.append(" ").append("or").append(" ");
            }
        }
        return buffer.toString();
    }
}
