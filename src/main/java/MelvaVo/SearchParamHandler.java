/*
 * Contract for turning a term into URL query text, keyed by the attribute name returned.
 */
package MelvaVo;

import DataModels.SearchFramework.Term;

public interface SearchParamHandler
{

    public abstract String toUrlParam(Term term);

    public abstract String getAttributeName();
}
