/*
 * Builds ElementMatcher instances from three stored booleans. Each createMatcher call passes the
 * flags, in order, to SeriesSplittingPolicies.newSeriesSplittingPolicy and combines the resulting
 * policy with the caller's invert flag.
 */
package MelvaVo;

import com.syrobex.lib.dicomtools.SeriesSplittingPolicies;
import com.syrobex.lib.imaging.series.ElementMatcher;

public class SeriesMatcherFactory
{
    private final boolean firstPolicyFlag;
    private final boolean secondPolicyFlag;
    private final boolean thirdPolicyFlag;

    public SeriesMatcherFactory(boolean firstPolicy, boolean secondPolicy, boolean thirdPolicy)
    {
        firstPolicyFlag = firstPolicy;
        secondPolicyFlag = secondPolicy;
        thirdPolicyFlag = thirdPolicy;
    }

    /**
     * Two-flag form, which fixes the third policy flag to false.
     */
    public SeriesMatcherFactory(boolean firstPolicy, boolean secondPolicy)
    {

        this(firstPolicy, secondPolicy, false);
    }

    /**
     * Builds a new matcher on every call. The flags are final, so repeated calls always use the
     * same policy settings and differ only in invert.
     */
    public ElementMatcher createMatcher(boolean invert)
    {
        ElementMatcher toReturn;

        toReturn = ElementMatcher.createDefaultMatcher(
                SeriesSplittingPolicies.newSeriesSplittingPolicy(firstPolicyFlag,
                        secondPolicyFlag, thirdPolicyFlag), invert);

        return toReturn;
    }

    public boolean getFirstPolicyFlag()
    {
        return firstPolicyFlag;
    }

    public boolean getSecondPolicyFlag()
    {
        return secondPolicyFlag;
    }

}
