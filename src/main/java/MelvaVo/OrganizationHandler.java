/*
 * Maps an equals term on the "organization" attribute to "SiteFilter=<value>", with the value
 * URL-encoded as ISO-8859-1. Any other operator gives an empty string and, unlike the other
 * handlers, logs nothing.
 */
package MelvaVo;

import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import StringUtilities.StringCheck;
import StringUtilities.StringEncoder;

import com.syrobex.lib.logging.DebugManager;

public class OrganizationHandler
    implements SearchParamHandler
{

    public OrganizationHandler()
    {
    }

    @Override
    public String toUrlParam(Term term)
    {
        StringBuffer url = new StringBuffer();
        if(term.getOperator().equals(Operator.EQUALS))
            url.append("SiteFilter");
        // The buffer is still blank exactly when the operator was not EQUALS.
        if(StringCheck.isStringBlank(url.toString()))
        {
            return "";
        } else
        {
            url.append("=");
            url.append(StringEncoder.urlEncodeISO_8859_1(term.getValue(), DebugManager.getDefault()));
            return url.toString();
        }
    }

    @Override
    public String getAttributeName()
    {
        return "organization";
    }
}
