/*
 * Patient ID handler at parameter index 0. It sends both equals and exactly-in terms with the
 * EQUALS comparator. An exactly-in term has its split ids joined, with the separator given at
 * construction, into one value. Other operators fall through to the base class.
 */
package MelvaVo;

import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import StringUtilities.StringJoin;

import com.syrobex.datamodels.dicom.DicomAttribute;

import java.util.Collection;

public class PatientIdHandler extends AttributeParamHandler
{

    public PatientIdHandler(String valueSeparator)
    {
        super(0, DicomAttribute.PatientID);
        separator = valueSeparator;
    }

    @Override
    public String toUrlParam(Term term)
    {
        if(term.getOperator() == Operator.EXACTLYIN)
        {
            Collection<String> idCollection = Operator.splitOperand(term.getValue());
            // For example, ids A1 and B2 with separator ";" send the single value "A1;B2" (before
            // encoding) with EQUALS.
            return buildParam("EQUALS", StringJoin.arrayJoin(idCollection.toArray(), separator));
        } else
        if(term.getOperator() == Operator.EQUALS)
            return buildParam("EQUALS", term.getValue());
        else
            return super.toUrlParam(term);
    }

    private final String separator;
}
