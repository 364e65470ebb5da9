package DataModels.SearchFramework;

/**
 * Builds a match of one clause term by term.
 *
 */
public class MatchBuilder
{
    /**
     * All terms go into one clause, so the match created needs every term to hold.
     */
    private final Clause mClause = new Clause();

    private MatchBuilder()
    {
    }

    public static MatchBuilder match()
    {
        return new MatchBuilder();
    }

    /**
     * Adds a term: the attribute contains any of the words of the value.
     */
    public MatchBuilder containsAny(String attribute, String value)
    {
        mClause.addTerm(new Term(attribute, Operator.CONTAINSANY, value));
        return this;
    }

    public Match create()
    {
        // The clause is copied, so later containsAny calls do not change a match that was already
        // created.
        return new Match(new Clause(mClause));
    }
}
