/*
 * Builds the query string for a patient search from the first clause of a validated Match.
 * Handlers, looked up by attribute name, turn each term into parameters. Study-date terms are held
 * back and sent as one from/to range. Session, scope and teaching-file flags and an Action
 * parameter follow. A series-instance-UID term, if present, takes over, and only it is sent, with
 * the related-series action. Each piece starts with "&", so the result always starts with "&".
 */
package MelvaVo;

import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import DateUtilities.DateUtilities;

import StringUtilities.StringCheck;
import StringUtilities.StringEncoder;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.viewer.patientsearch.client.search.SearchScope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class SearchUrlBuilder
{

    public SearchUrlBuilder(List modalityLabels, String separator, boolean extendSearchedPatient, SearchScope searchScope)
    {

        // Each handler's index and attribute are fixed here; the list only feeds the map below.
        List handlerList = new ArrayList(10);
        handlerList.add(new PatientIdHandler(separator));
        handlerList.add(new PatientNameHandler());
        handlerList.add(new AttributeParamHandler(2, DicomAttribute.AccessionNumber));
        handlerList.add(new AttributeParamHandler(3, DicomAttribute.ReferringPhysiciansName));
        handlerList.add(new AttributeParamHandler(4, DicomAttribute.StudyDescription));
        handlerList.add(new SeriesUidParam());
        handlerList.add(new OrganizationHandler());
        handlerList.add(new ModalityHandler(modalityLabels));
        Map mapByAttribute = new HashMap();
        for(Iterator iterator = handlerList.iterator(); iterator.hasNext();)
        {
            SearchParamHandler handler = (SearchParamHandler)iterator.next();
            // If two handlers reported the same name, the later one in the list would replace the
            // earlier.
            mapByAttribute.put(handler.getAttributeName(), handler);
        }

        // The map cannot change after construction.
        handlers = Collections.unmodifiableMap(mapByAttribute);
        extendSession = extendSearchedPatient;
        this.searchScope = searchScope;
    }

    public String buildUrl(Match match)
    {
        MatchValidator.requireValid(match);
        // Only clause 0 is read, here and in buildQuery; any series UID term in it replaces every
        // other term.
        Term term = findSeriesTerm(match);
        if(term != null)
            return buildQuery(Collections.singletonList(term), "relatedSeriesSearch");
        else
            return buildQuery(match.getClause(0).getTermList(), "appletsearch");
    }

    private String buildQuery(List terms, String action)
    {
        StringBuffer url = new StringBuffer(100);
        List dateTerms = new ArrayList(2);
        for(Iterator iterator = terms.iterator(); iterator.hasNext();)
        {
            Term term = (Term)iterator.next();
            // No handler is registered for study date; up to two such terms are combined into one
            // range below.
            if(term.getAttribute().equals(DicomAttribute.StudyDate.getName()))
            {
                dateTerms.add(term);
            } else
            {
                SearchParamHandler handler = (SearchParamHandler)handlers.get(term.getAttribute());
                if(handler == null)
                {
                    // A term on an unregistered attribute is logged at trace level and dropped;
                    // the rest of the search still goes out.
                    logUnconvertedTerm(term, "Unknown attribute");
                } else
                {
                    String param = handler.toUrlParam(term);
                    // A handler's blank result, such as for an unsupported operator, adds nothing,
                    // not even the "&".
                    if(!StringCheck.isStringBlank(param))
                        url.append("&").append(param);
                }
            }
        }

        // Date parameters always follow the other terms, whatever the term order.
        if(!dateTerms.isEmpty())
            appendDateTerms(url, dateTerms);
        if(!extendSession)
            url.append("&noExtendSession=1");
        if(searchScope != null)
        {
            String scopeValue = scopeValue(searchScope);
            // The teaching-files scope maps to null, so it sends no searchScope parameter, only
            // the includeTeachingCasePr flag.
            if(scopeValue != null)
                url.append("&searchScope=" + scopeValue);
            if(includesTeachingFiles(searchScope))
                url.append("&includeTeachingCasePr=1");
        }
        // Action is always the last parameter.
        url.append("&Action=").append(action);
        return url.toString();
    }

    private boolean includesTeachingFiles(SearchScope searchScope)
    {
        return SearchScope.SEARCH_TEACHING_FILES.equals(searchScope);
    }

    private static String scopeValue(SearchScope searchScope)
    {
        // SEARCH_TEACHING_FILES returns null on purpose; any constant not listed is logged as an
        // error and also gives null.
        switch(searchScope)
        {
        case SEARCH_ALL:
            return "all";

        case SEARCH_INTERNAL:
            return "internal";

        case SEARCH_TEACHING_FILES:
            return null;
        }
        DebugManager.getDefault().printError("SearchScope " + searchScope.name() + " not supported yet");
        return null;
    }

    private Term findSeriesTerm(Match match)
    {
        // Returns the first series UID term; any later ones are ignored.
        for(Iterator iterator = match.getClause(0).getTermList().iterator(); iterator.hasNext();)
        {
            Term term = (Term)iterator.next();
            if(term.getAttribute().equals(DicomAttribute.SeriesInstanceUID.getName()))
                return term;
        }

        return null;
    }

    private void appendDateTerms(StringBuffer buffer, List dateTerms)
    {
        // Only one or two terms are handled; buildQuery never passes an empty list, and more than
        // two throws.
        if(dateTerms.size() > 2)
            throw new IllegalStateException("There more than two date terms. It is not known how to deal with this case.");
        if(dateTerms.size() == 1)
            appendDateTerm(buffer, (Term)dateTerms.get(0));
        else
            appendDateRange(buffer, (Term)dateTerms.get(0), (Term)dateTerms.get(1));
    }

    /**
     * A ">=" date is sent as a range from that date to tomorrow, a "<=" date as a range from the
     * fixed lower bound to that date, and an equals date as the same value for both ends. Any
     * other operator throws.
     */
    private void appendDateTerm(StringBuffer buffer, Term term)
    {
        if(term.getOperator().equals(Operator.GREATEREQUAL))
            appendDateRangeParams(buffer, term.getValue(), tomorrowDicomDate());
        else
        if(term.getOperator().equals(Operator.LESSEQUAL))
            appendDateRangeParams(buffer, "19500101", term.getValue());
        else
        if(term.getOperator().equals(Operator.EQUALS))
            appendDateRangeParams(buffer, term.getValue(), term.getValue());
        else
            throw new IllegalStateException("This object only understands Operator.GREATEREQUAL or Operator.LESSEQUAL. Got: " + term.getOperator());
    }

    public static String tomorrowDicomDate()
    {
        // 0x5265c00 is 86,400,000 ms, 24 hours, added to the current time.
        long tomorrowTime = 0x5265c00L + System.currentTimeMillis();
        Date tomorrow = new Date(tomorrowTime);
        return DateUtilities.getDicomDateString(tomorrow);
    }

    /**
     * The ">=" term supplies from and the "<=" term supplies to, in either order. For example, "<=
     * X" then ">= Y" gives a range Y to X. Two terms with the same operator, or any other
     * operator, leave one end null, and the method throws; the message names only term0's
     * operator.
     */
    private void appendDateRange(StringBuffer buffer, Term term0, Term term1)
    {
        String from = null;
        String to = null;
        if(term0.getOperator().equals(Operator.GREATEREQUAL))
            from = term0.getValue();
        if(term1.getOperator().equals(Operator.GREATEREQUAL))
            from = term1.getValue();
        if(term0.getOperator().equals(Operator.LESSEQUAL))
            to = term0.getValue();
        if(term1.getOperator().equals(Operator.LESSEQUAL))
            to = term1.getValue();
        if(StringCheck.isStringBlank(from) || StringCheck.isStringBlank(to))
            throw new IllegalStateException("This object only understands Operator.GREATEREQUAL or Operator.LESSEQUAL. Got: " + term0.getOperator());
        else
            appendDateRangeParams(buffer, from, to);
    }

    private void appendDateRangeParams(StringBuffer buffer, String from, String to)
    {
        buffer.append("&DateSelect=-2");
        buffer.append("&FromStr=" + StringEncoder.urlEncodeISO_8859_1(from, DebugManager.getDefault()));
        buffer.append("&ToStr=" + StringEncoder.urlEncodeISO_8859_1(to, DebugManager.getDefault()));
    }

    private static void logUnconvertedTerm(Term term, String reason)
    {
        String msg = " Reason: " + reason;
        DebugManager.getDefault().printTrace(SearchUrlBuilder.class.getName() + " could not convert term: " + term + msg);
    }

    private static void logUnknownOperatorTerm(Term term)
    {
        logUnconvertedTerm(term, "Unknown operator for attribute");
    }

    /**
     * Public so handlers can report an operator they cannot convert; this logs at trace level, not
     * as an error.
     */
    public static void logUnsupportedTerm(Term term)
    {
        logUnknownOperatorTerm(term);
    }

    private static final String SF_PREFIX = "sf";
    private static final String COMPARATOR_PARAM = "comparator";
    private static final String SCOPE_ALL_VALUE = "all";
    private static final String SCOPE_INTERNAL_VALUE = "internal";
    private final Map handlers;
    private boolean extendSession;
    private final SearchScope searchScope;
}
