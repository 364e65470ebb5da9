/*
 * Handles series-instance-UID terms under any operator. It splits the operand into UIDs and passes
 * them to RelatedSeriesQuery. The search key from that query is sent without its first character.
 */
package MelvaVo;

import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import com.syrobex.datamodels.dicom.DicomAttribute;

import java.util.ArrayList;

public class SeriesUidParam
    implements SearchParamHandler
{

    public SeriesUidParam()
    {
    }

    @Override
    public String toUrlParam(Term term)
    {
        ArrayList<String> c = new ArrayList<String>(Operator.splitOperand(term.getValue()));
        RelatedSeriesQuery query = new RelatedSeriesQuery(c, false);
        return query.getAppletSearchKey().substring(1);
    }

    @Override
    public String getAttributeName()
    {
        return DicomAttribute.SeriesInstanceUID.getName();
    }
}
