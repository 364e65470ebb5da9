package DataModels.SearchFramework;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A match that equals another match with the same meaning: the order of the clauses and of
 * the terms in a clause does not matter.
 *
 */
public class ComparableMatch extends Match
{
    /**
     * Copy of a match.
     */
    public ComparableMatch(Match match)
    {
        super(match);
    }

    public boolean equals(Object o)
    {
        // Any Match is compared by its text, not only a ComparableMatch.
        return o instanceof Match && compareMatches(this, (Match) o);
    }

    public int hashCode()
    {
        // Built from the same text as equals, so matches that are equal have equal hashes.
        return getStringEquivalent(this).hashCode();
    }

    /**
     * @return A text that is the same for two matches with the same clauses and terms in any
     *  order: the sorted terms of each clause joined with AND, the sorted clauses joined with OR.
     */
    public static String getStringEquivalent(Match match)
    {
        List clauses = new ArrayList();
        for (Iterator it = match.getClauseList().iterator(); it.hasNext();)
        {
            Clause clause = (Clause) it.next();
            List terms = new ArrayList();
            for (Iterator tit = clause.getTermList().iterator(); tit.hasNext();)
            {
                Term term = (Term) tit.next();
                // For operators that ignore case the value is lower-cased, so "Abc" and "abc" give
                // the same text.
                String value = term.getOperator().isCaseSensitive() ? term.getValue() : term.getValue().toLowerCase();
                terms.add(term.getAttribute() + " " + term.getOperator() + " <" + value + ">");
            }
            // Sorting the terms and then the clauses removes their order. Repeats are kept, so a
            // clause with a term twice does not equal one with it once.
            Collections.sort(terms);
            clauses.add("(" + join(terms, " AND ") + ")");
        }
        Collections.sort(clauses);
        return join(clauses, " OR ");
    }

    /**
     * @return True if the matches have the same clauses and terms, in any order.
     */
    public static boolean compareMatches(Match first, Match second)
    {
        if (first == null || second == null)
        {
            // Two nulls are equal; a null and a match are not.
            return first == second;
        }
        return getStringEquivalent(first).equals(getStringEquivalent(second));
    }

    private static String join(List items, String separator)
    {
        StringBuilder buf = new StringBuilder();
        for (Iterator it = items.iterator(); it.hasNext();)
        {
            buf.append(it.next());
            if (it.hasNext())
            {
                buf.append(separator);
            }
        }
        return buf.toString();
    }
}
