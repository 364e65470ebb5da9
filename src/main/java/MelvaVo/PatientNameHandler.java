/*
 * Patient name handler at parameter index 1. It adds support for simple-match wildcard patterns,
 * mapped to BEGINS or CONTAINS, and hands every other operator to the base class.
 */
package MelvaVo;

import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import com.syrobex.datamodels.dicom.DicomAttribute;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PatientNameHandler extends AttributeParamHandler
{

    public PatientNameHandler()
    {
        super(1, DicomAttribute.PatientName);
    }

    @Override
    public String toUrlParam(Term term)
    {
        if(term.getOperator() == Operator.SIMPLE_MATCH)
            return simpleMatchParam(term.getValue());
        else
            return super.toUrlParam(term);
    }

    /**
     * A leading "*" switches the comparator to CONTAINS and is dropped. A trailing "*" is dropped.
     * An inner "*" becomes ",", and "?" throws. Other tokens are unescaped, and the joined result
     * is trimmed. For example, tokens "*", "SMITH", "*", "JO", "*" give CONTAINS with "SMITH,JO".
     */
    private String simpleMatchParam(String value)
    {
        List tokens = new ArrayList(Operator.tokenizeSimpleMatch(value));
        if(tokens.size() == 0)
            return "";
        String comparator = "BEGINS";
        if(tokens.get(0).equals("*"))
        {
            tokens.remove(0);
            comparator = "CONTAINS";
        }
        // Reached when the pattern was only "*", which leaves nothing to send.
        if(tokens.size() == 0)
            return "";
        if("*".equals((String)tokens.get(tokens.size() - 1)))
            tokens.remove(tokens.size() - 1);
        StringBuffer converted = new StringBuffer(100);
        for(Iterator iterator = tokens.iterator(); iterator.hasNext();)
        {
            String token = (String)iterator.next();
            if(token.equals("?"))
                throw new IllegalStateException("We don't support \"?\".");
            if(token.equals("*"))
                converted.append(",");
            else
                converted.append(Operator.unescapeForSimpleMatch(token));
        }

        return buildParam(comparator, converted.toString().trim());
    }
}
