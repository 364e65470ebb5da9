/*
 * Turns a search term on one DICOM attribute into two numbered URL query parameters: a value "sfN"
 * and a "comparatorN", where N is the index given at construction. Equals and begins-with terms
 * both go out with the BEGINS comparator. Contains-all terms send only the first split operand,
 * with CONTAINS. Any other operator is logged through SearchUrlBuilder and yields an empty string,
 * which SearchUrlBuilder then leaves out of the URL.
 */
package MelvaVo;

import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import StringUtilities.StringEncoder;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.lib.logging.DebugManager;

public class AttributeParamHandler
    implements SearchParamHandler
{

    public AttributeParamHandler(int index, DicomAttribute attribute)
    {
        this.index = index;
        this.attribute = attribute;
    }

    @Override
    public String getAttributeName()
    {
        return attribute.getName();
    }

    @Override
    public String toUrlParam(Term term)
    {
        if(term.getOperator() == Operator.BEGINS || term.getOperator() == Operator.EQUALS)
            return beginsWithParam(term);
        if(term.getOperator() == Operator.CONTAINSALL)
            return containsParam(term);
        SearchUrlBuilder.logUnsupportedTerm(term);
        return "";
    }

    private String containsParam(Term term)
    {
        // Only the first value of the split operand is sent; any further values are dropped.
        return buildParam("CONTAINS", (String)Operator.splitOperand(term.getValue()).iterator().next());
    }

    private String beginsWithParam(Term term)
    {
        return buildParam("BEGINS", term.getValue());
    }

    /**
     * Public so subclasses can pass other comparators. For example, index 2, comparator "BEGINS"
     * and value "A1" give "sf2=A1&comparator2=BEGINS". Only the value is URL-encoded, as
     * ISO-8859-1; the comparator is written as is.
     */
    public String buildParam(String comparator, String value)
    {
        return new StringBuilder().append("sf").append(index).append("=").append(StringEncoder.urlEncodeISO_8859_1(value, DebugManager.getDefault())).append("&").append("comparator").append(index).append("=").append(comparator).toString();
    }

    /**
     * Keeps this attribute's value and comparator paired and apart from other handlers' parameters
     * in the same query.
     */
    private final int index;

    private final DicomAttribute attribute;
}
