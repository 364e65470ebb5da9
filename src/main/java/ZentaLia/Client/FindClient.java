/*
 * Turns a search Match into C-FIND queries sent through one FindScu. Each clause becomes an
 * identifier data set, via createIdentifier and matchingKey, holding the level, the empty return
 * keys and a matching key per usable term; the clauses are queried one after another. Results are
 * merged into an insertion-ordered map keyed by study or series UID, so a data set found by
 * several clauses appears once. A result limit caps the total, and each query asks only for what
 * remains. Failures to build or run a query become FindClientException.
 */
package ZentaLia.Client;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import ZentaLia.Services.FindScu;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.dicom.DicomConnectionParameters;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs study and series searches as C-FIND queries against one remote node. Each clause of a
 * match is one query, since a query can only AND its keys; the results of all clauses are
 * returned together, each study or series once.
 */
public class FindClient
{
    /**
     * Group and element of the Query/Retrieve Level attribute, (0008,0052).
     */
    private static final int QUERY_RETRIEVE_LEVEL_GROUP = 0x0008;
    private static final int QUERY_RETRIEVE_LEVEL_ELEMENT = 0x0052;

    /**
     * The return keys are sent with empty values so the remote node fills them in.
     */
    private static final DicomAttribute[] STUDY_RETURN_KEYS = {
        DicomAttribute.PatientName, DicomAttribute.PatientID, DicomAttribute.PatientBirthDate,
        DicomAttribute.PatientSex, DicomAttribute.StudyInstanceUID, DicomAttribute.StudyDate,
        DicomAttribute.StudyTime, DicomAttribute.AccessionNumber, DicomAttribute.StudyID,
        DicomAttribute.StudyDescription, DicomAttribute.ModalitiesInStudy,
        DicomAttribute.NumberOfStudyRelatedSeries };
    private static final DicomAttribute[] SERIES_RETURN_KEYS = {
        DicomAttribute.StudyInstanceUID, DicomAttribute.SeriesInstanceUID, DicomAttribute.Modality,
        DicomAttribute.SeriesNumber, DicomAttribute.SeriesDescription, DicomAttribute.SeriesDate,
        DicomAttribute.SeriesTime, DicomAttribute.NumberOfSeriesRelatedImages };

    private final FindScu mFindScu;

    public FindClient(DicomConnectionParameters connection)
    {
        mFindScu = new FindScu(connection);
    }

    /**
     * @param resultLimit The most data sets to return, or -1 for all
     * @return The matching studies' data sets
     */
    public List findStudies(Match match, int resultLimit) throws FindClientException
    {
        return find(match, "STUDY", STUDY_RETURN_KEYS, DicomAttribute.StudyInstanceUID, resultLimit);
    }

    /**
     * @return The matching series' data sets
     */
    public List findSeries(Match match) throws FindClientException
    {
        return find(match, "SERIES", SERIES_RETURN_KEYS, DicomAttribute.SeriesInstanceUID, -1);
    }

    /**
     * Ends the query running now.
     */
    public void cancel()
    {
        mFindScu.cancel();
    }

    private List find(Match match, String level, DicomAttribute[] returnKeys, DicomAttribute uid, int resultLimit)
        throws FindClientException
    {
        Map found = new LinkedHashMap();
        for (Iterator i = match.getClauseList().iterator(); i.hasNext();)
        {
            // With a limit of 10 and 7 found, the next query asks for 3; once none remain, the
            // loop stops. A limit of -1 stays -1 for every query.
            int remaining = resultLimit == -1 ? -1 : resultLimit - found.size();
            if (remaining == 0)
            {
                break;
            }
            List results;
            try
            {
                results = mFindScu.findPatients(createIdentifier((Clause) i.next(), level, returnKeys), remaining);
            }
            catch (DicomException e)
            {
                throw new FindClientException("Could not build the query: " + e.getMessage(), e);
            }
            catch (RuntimeException e)
            {
                throw new FindClientException("Query failed: " + e.getMessage(), e);
            }
            if (results == null)
            {
                // A null result list means FindScu failed; its error details become the message.
                throw new FindClientException("Query failed: " + mFindScu.getErrorDetails());
            }
            for (Iterator r = results.iterator(); r.hasNext();)
            {
                DicomObject result = (DicomObject) r.next();
                String key;
                try
                {
                    key = result.getS(uid.getJdtDname());
                }
                catch (DicomException e)
                {
                    // A result whose UID cannot be read is keyed by itself, so it is never merged
                    // with another.
                    key = null;
                }
                // A later result with a known UID replaces the earlier data set but keeps its
                // place in the order.
                found.put(key == null ? result : key, result);
            }
        }
        return new ArrayList(found.values());
    }

    /**
     * The query data set of one clause: the level, the return keys, and a matching key for each
     * term, in DICOM's matching forms (wildcards, date ranges, lists of values).
     */
    static DicomObject createIdentifier(Clause clause, String level, DicomAttribute[] returnKeys) throws DicomException
    {
        DicomObject identifier = new DicomObject();
        identifier.set_ge(QUERY_RETRIEVE_LEVEL_GROUP, QUERY_RETRIEVE_LEVEL_ELEMENT, level);
        for (int i = 0; i < returnKeys.length; i++)
        {
            // A null value makes the attribute a return key that matches any value.
            identifier.set_ge(returnKeys[i].getGroup(), returnKeys[i].getElement(), null);
        }
        Map keys = new LinkedHashMap();
        for (Iterator i = clause.termIterator(); i.hasNext();)
        {
            Term term = (Term) i.next();
            DicomAttribute attribute = DicomAttribute.getAttributeFromName(term.getAttribute());
            String value = term.getValue() == null ? "" : term.getValue().trim();
            // Terms with an unknown attribute, the TRUE operator or a blank value constrain
            // nothing, so no key is made for them.
            if (attribute == null || Operator.TRUE == term.getOperator() || value.length() == 0)
            {
                continue;
            }
            // The previous key of the same attribute is passed in so that a lower and an upper
            // bound combine. Any other operator replaces the earlier key.
            keys.put(attribute, matchingKey(term.getOperator(), value, (String) keys.get(attribute)));
        }
        for (Iterator i = keys.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry e = (Map.Entry) i.next();
            DicomAttribute attribute = (DicomAttribute) e.getKey();
            // Matching keys are set after the return keys, overwriting the empty value of the same
            // attribute.
            identifier.set_ge(attribute.getGroup(), attribute.getElement(), e.getValue());
        }
        return identifier;
    }

    /**
     * @param previous The key an earlier term of the same attribute made, or null; a lower and an
     *  upper bound of the same attribute make one range
     */
    static String matchingKey(Operator operator, String value, String previous)
    {
        if (Operator.GREATEREQUAL == operator || Operator.GREATER == operator)
        {
            // A range key has inclusive bounds, so GREATER gives the same form as GREATEREQUAL. An
            // earlier key "-9" followed by a lower bound of 5 gives "5-9".
            return previous != null && previous.startsWith("-") ? value + previous : value + "-";
        }
        if (Operator.LESSEQUAL == operator || Operator.LESS == operator)
        {
            // A lower bound of 5 gives "5-"; an upper bound of 9 then completes it as "5-9".
            return previous != null && previous.endsWith("-") ? previous + value : "-" + value;
        }
        if (Operator.BEGINS == operator)
        {
            return value + "*";
        }
        if (Operator.CONTAINSALL == operator || Operator.CONTAINSANY == operator)
        {
            // Both operators become one wildcard pattern around the whole value; the value is not
            // split into words.
            return "*" + value + "*";
        }
        if (Operator.EXACTLYIN == operator)
        {
            StringBuilder key = new StringBuilder();
            for (Iterator i = Operator.splitOperandOrdered(value).iterator(); i.hasNext();)
            {
                key.append(i.next());
                if (i.hasNext())
                {
                    // Backslash separates multiple values, so the operands A, B and C give
                    // "A\B\C", which matches any one of them.
                    key.append('\\');
                }
            }
            return key.toString();
        }
        // Every other operator uses the value as an exact matching key.
        return value;
    }
}
