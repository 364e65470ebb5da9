package DataModels.SearchFramework;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A conjunction of search terms: the clause is satisfied when all of its terms are.
 *
 */
public class Clause
{
    /**
     * Terms keep the order they were added in, and equals and hashCode depend on that order, so
     * the same terms in another order make an unequal clause.
     */
    private final List mTerms = new ArrayList();

    public Clause()
    {
    }

    public Clause(Term term)
    {
        addTerm(term);
    }

    /**
     * @param terms The terms of the clause, in order.
     */
    public Clause(List terms)
    {
        for (Iterator it = terms.iterator(); it.hasNext();)
        {
            addTerm((Term) it.next());
        }
    }

    /**
     * Copy of a clause; the terms are copied too.
     * @param clause Clause to copy
     */
    public Clause(Clause clause)
    {
        for (Iterator it = clause.mTerms.iterator(); it.hasNext();)
        {
            addTerm(new Term((Term) it.next()));
        }
    }

    public void addTerm(Term term)
    {
        // Every constructor goes through here, so the loops below can call each term without a
        // null check.
        if (term == null)
        {
            throw new NullPointerException("Null clause term");
        }
        mTerms.add(term);
    }

    /**
     * @return The live list of terms, in the order they were added.
     */
    public List getTermList()
    {
        // Terms added straight to this list skip the null check in addTerm.
        return mTerms;
    }

    public Term getTerm(int index)
    {
        return (Term) mTerms.get(index);
    }

    public int getNumberOfTerms()
    {
        return mTerms.size();
    }

    public Iterator termIterator()
    {
        return mTerms.iterator();
    }

    /**
     * @return True if every term is supported by the source.
     */
    public boolean isSupported(OperandLookup source)
    {
        for (Iterator it = mTerms.iterator(); it.hasNext();)
        {
            if (!((Term) it.next()).isSupported(source))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * @return True if every term is satisfied for the object; unsupported terms count as
     *  satisfied (see {@link Term#isSatisfied(Object, OperandLookup)}).
     */
    public boolean isSatisfied(Object object, OperandLookup source)
    {
        // A clause without terms is satisfied by any object, since no term can fail;
        // MatchConvertor turns it into "1 = 1" to match.
        for (Iterator it = mTerms.iterator(); it.hasNext();)
        {
            if (!((Term) it.next()).isSatisfied(object, source))
            {
                return false;
            }
        }
        return true;
    }

    public String toString()
    {
        return "Clause " + mTerms;
    }

    public boolean equals(Object o)
    {
        return o instanceof Clause && mTerms.equals(((Clause) o).mTerms);
    }

    public int hashCode()
    {
        return mTerms.hashCode();
    }
}
