package DataModels.SearchFramework;

/**
 * The result of a search for a match.
 *
 */
public class MatchResult
{
    private final Match mMatch;
    private final Object mResult;
    private final boolean mSuperset;
    private final boolean mTruncated;

    /**
     * Built only through create. The match and result are kept as given, not copied.
     */
    private MatchResult(Match match, Object result, boolean superset, boolean truncated)
    {
        mMatch = match;
        mResult = result;
        mSuperset = superset;
        mTruncated = truncated;
    }

    /**
     * A complete result holding exactly what the match asks for.
     */
    public static MatchResult create(Match match, Object result)
    {
        // Neither a superset nor truncated.
        return create(match, result, false, false);
    }

    /**
     * @param superset The result holds more than the match asks for: the searcher could not
     *  apply every term, and the caller must filter it.
     * @param truncated The result was cut at the results limit.
     */
    public static MatchResult create(Match match, Object result, boolean superset, boolean truncated)
    {
        return new MatchResult(match, result, superset, truncated);
    }

    public Match getMatch()
    {
        return mMatch;
    }

    public Object getResult()
    {
        return mResult;
    }

    public boolean isSuperset()
    {
        return mSuperset;
    }

    public boolean isTruncated()
    {
        return mTruncated;
    }
}
