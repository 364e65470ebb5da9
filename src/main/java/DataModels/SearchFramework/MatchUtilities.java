package DataModels.SearchFramework;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.Predicate;

/**
 * Utilities for working with Match objects.
 *
 */
public class MatchUtilities
{
    /**
     * Determines if every clause of the given Match is guaranteed to have a
     * matched term.
     * @param match The Match in question.
     * @param p The match predicate.
     * @return True if every clause of the match has a term defined by the
     *  predicate, false if not (such as a match without clauses).
     * @see #getMatchingTerms(Match, Predicate)
     */
    public static boolean matchRequiresTerm(Match match, Predicate p)
    {
        // Only an empty match returns false here; one clause without a matching term is enough to
        // make the whole match fail.
        List clauses = match.getClauseList();
        if (clauses.isEmpty())
            return false;

        // Ensure every clause requires the predicate term.
        for (Iterator it = clauses.iterator(); it.hasNext();)
        {
            Clause clause = (Clause) it.next();
            if (!clauseContainsTerm(clause, p))
                return false;
        }
        return true;
    }

    /**
     * Determines if the clause contains a term matching the given predicate.
     * @param clause The clause to check.
     * @param p The predicate.
     * @return True if some term in the clause matches the predicate,
     *  false otherwise.
     */
    public static boolean clauseContainsTerm(Clause clause, Predicate p)
    {
        return !getMatchingTerms(clause, p).isEmpty();
    }

    /**
     * Gets the terms defined by the match which match any predicate in one list
     * of predicates. For each Clause in the match, the term and predicate pairs
     * are evaluated using a nested loop. The list of matching Terms of each
     * Clause is added to the list output.
     * @param m The Match.
     * @param ps The Predicates.
     * @return A list holding, for each clause, the list of its Term objects
     *  matching any of the predicates.
     */
    public static List getMatchingTerms(Match m, List ps)
    {
        List terms = new ArrayList();
        for (Iterator it = m.getClauseList().iterator(); it.hasNext();)
        {
            Clause clause = (Clause) it.next();
            // The result is a list of lists: one entry per clause, in clause order, and a clause
            // with no matching terms still adds an empty list.
            terms.add(MatchUtilities.getMatchingTerms(clause, ps));
        }
        return terms;
    }

    /**
     * Gets the terms defined by the Match which match a predicate.
     * @param m The Match.
     * @param p The Predicate.
     * @return A list holding, for each clause, the list of its matching Terms.
     * @see #getMatchingTerms(Match, List)
     */
    public static List getMatchingTerms(Match m, Predicate p)
    {
        // Wrapping the single predicate lets every overload share the list-based nested loop.
        List ps = java.util.Collections.singletonList(p);
        return getMatchingTerms(m, ps);
    }

    /**
     * Gets the terms defined by the Clause which match a predicate.
     * @param c The Clause.
     * @param p The Predicate.
     * @return The List of Terms.
     * @see #getMatchingTerms(Clause, List)
     */
    public static List getMatchingTerms(Clause c, Predicate p)
    {
        return getMatchingTerms(c, Collections.singletonList(p));
    }

    /**
     * Gets a string equivalent representation for the given Matches.
     * <p>
     * Each Match is on its own line.
     * @param matches The Matches.
     * @return The string representing the Matches.
     * @see ComparableMatch#getStringEquivalent(Match)
     */
    public static String getStringEquivalent(List matches)
    {
        StringBuilder output = new StringBuilder();
        for (Iterator it = matches.iterator(); it.hasNext();)
        {
            Match match = (Match) it.next();

            // The newline is written before each match except the first, so the output has no
            // trailing newline and an empty list gives an empty string.
            if (output.length() > 0)
                output.append("\n");

            String equivalent = ComparableMatch.getStringEquivalent(match);
            output.append(equivalent);
        }
        return output.toString();
    }

    /**
     * Adds a Term to all Clauses in the given Match that do not already
     * contain it.
     * If the given Match has no existing clauses, one Clause is created.
     * @param m The Match.
     * @param tm The Term to be added.
     */
    public static void addTermToAllClauses(Match m, Term tm)
    {
        // An empty match gets one new clause first, so the term is never silently dropped.
        if (m.getNumberOfClauses() == 0)
            m.addClause(new Clause());
        for (Iterator it = m.getClauseList().iterator(); it.hasNext();)
        {
            Clause clause = (Clause) it.next();
            // Term.equals compares attribute, operator identity and value, so the same attribute
            // and operator with another value is still added.
            if (!termAttributeExists(clause, tm))
                clause.addTerm(tm);
        }
    }

    /**
     * Gets the Terms defined by the Clause which match any of the predicates.
     * @param clause The Clause.
     * @param ps The Predicates.
     * @return A list of Term objects matching predicates.
     * @see #getMatchingTerms(Clause, Predicate)
     */
    public static List getMatchingTerms(Clause clause, List ps)
    {
        // Terms keep their clause order; a term is added once even if several predicates accept
        // it.
        List terms = new ArrayList();
        for (Iterator tit = clause.getTermList().iterator(); tit.hasNext();)
        {
            Term term = (Term) tit.next();
            for (Iterator pit = ps.iterator(); pit.hasNext();)
            {
                Predicate p = (Predicate) pit.next();
                if (p.evaluate(term))
                {
                    terms.add(term);
                    // The break stops checking further predicates for this term, which keeps
                    // duplicates out of the result.
                    break;
                }
            }
        }
        return terms;
    }

    /**
     * Checks if an equal Term exists in the clause.
     * @param clause The Clause.
     * @param term The Term.
     * @return True if the Term exists in the Clause, false otherwise.
     */
    private static boolean termAttributeExists(Clause clause, Term term)
    {
        for (Iterator it = clause.getTermList().iterator(); it.hasNext();)
        {
            Term existingTerm = (Term) it.next();
            if (existingTerm.equals(term))
                return true;
        }
        return false;
    }

    /**
     * Appends the search term in all clauses
     * @param m Match
     * @param tm Term
     */
    public static void addTermToAllClausesRegardlessTermValue(Match m, Term tm)
    {
        // An empty match gets one new clause first, as in addTermToAllClauses.
        if (m.getNumberOfClauses() == 0)
            m.addClause(new Clause());
        for (Iterator it = m.getClauseList().iterator(); it.hasNext();)
        {
            Clause clause = (Clause) it.next();
            if (!termAttributeExistsRegardlessTermValue(clause, tm))
                clause.addTerm(tm);
        }
    }

    /**
     * Check that the search term Attribute and Operator is already in a clause
     * @param clause Clause
     * @param term Term
     * @return boolean
     */
    private static boolean termAttributeExistsRegardlessTermValue(Clause clause,
                                                           Term term)
    {

        for (Iterator it = clause.getTermList().iterator(); it.hasNext();)
        {
            Term existingTerm = (Term) it.next();
            // The value is ignored here, so a clause that already tests this attribute with this
            // operator is left unchanged, whatever value it uses.
            if (existingTerm.getAttribute().equals(term.getAttribute()) && existingTerm.getOperator().equals(term
            .getOperator()))
                return true;
        }
        return false;
    }
}
