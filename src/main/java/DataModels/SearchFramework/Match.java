package DataModels.SearchFramework;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A search expression: a disjunction of clauses, each a conjunction of terms. The match is
 * satisfied when any one of its clauses is.
 *
 */
public class Match
{
    /**
     * Not final, because setClauseList replaces the list.
     */
    private List mClauses = new ArrayList();

    public Match()
    {
    }

    public Match(Clause clause)
    {
        addClause(clause);
    }

    /**
     * @param clauses The clauses of the match, in order.
     */
    public Match(List clauses)
    {
        for (Iterator it = clauses.iterator(); it.hasNext();)
        {
            addClause((Clause) it.next());
        }
    }

    /**
     * Copy of a match; the clauses and their terms are copied too.
     * @param match Match to copy
     */
    public Match(Match match)
    {
        for (Iterator it = match.mClauses.iterator(); it.hasNext();)
        {
            addClause(new Clause((Clause) it.next()));
        }
    }

    public void addClause(Clause clause)
    {
        if (clause == null)
        {
            throw new NullPointerException("Null match clause");
        }
        mClauses.add(clause);
    }

    /**
     * @return The live list of clauses, in the order they were added.
     */
    public List getClauseList()
    {
        return mClauses;
    }

    public void setClauseList(List clauses)
    {
        // The caller's list is copied, so later changes to it do not reach this match. The clause
        // objects themselves are shared.
        mClauses = new ArrayList(clauses);
    }

    /**
     * Replaces all clauses with the given one.
     */
    public void setClause(Clause clause)
    {
        // The list is cleared first. If the clause is null, addClause throws after the clear and
        // leaves the match with no clauses.
        mClauses.clear();
        addClause(clause);
    }

    public Clause getClause(int index)
    {
        return (Clause) mClauses.get(index);
    }

    public int getNumberOfClauses()
    {
        return mClauses.size();
    }

    /**
     * @return True if every term of every clause is supported by the source.
     */
    public boolean isSupported(OperandLookup source)
    {
        // Unlike isSatisfied, every clause must be supported, not just one.
        for (Iterator it = mClauses.iterator(); it.hasNext();)
        {
            if (!((Clause) it.next()).isSupported(source))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * @return True if some clause is satisfied for the object. Unsupported terms count as
     *  satisfied; a match without clauses is never satisfied.
     */
    public boolean isSatisfied(Object object, OperandLookup source)
    {
        // The first satisfied clause ends the loop. A match without clauses returns false, and a
        // clause without terms returns true.
        for (Iterator it = mClauses.iterator(); it.hasNext();)
        {
            if (((Clause) it.next()).isSatisfied(object, source))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @return True if the source supports every term and some clause is satisfied for the
     *  object, so no term was passed over.
     */
    public boolean isFullySatisfied(Object object, OperandLookup source)
    {
        // isSupported runs first, so the object is only tested when no term would be passed over.
        return isSupported(source) && isSatisfied(object, source);
    }

    public String toString()
    {
        return "Match " + mClauses;
    }

    public boolean equals(Object o)
    {
        // Clause order matters here; ComparableMatch ignores it.
        return o instanceof Match && mClauses.equals(((Match) o).mClauses);
    }

    public int hashCode()
    {
        return mClauses.hashCode();
    }
}
