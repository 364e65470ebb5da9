/*
 * Narrows a search match to one organization by adding an equality term on the organization field
 * with this filter's name.
 */
package MelvaVo;

import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

public class OrganizationFilter extends AbstractSearchMatcher
{
    public static final String ORGANIZATION = "organization";

    /**
     * ALL returns the given match as it is, skipping validation and the new Match.
     */
    public static final OrganizationFilter ALL =
            new OrganizationFilter("All")
            {
                @Override
                public Match refine(Match refine) {
                    return refine;
                }
            };

    public OrganizationFilter(String key) {
        super(key);
    }

    @Override
    public Match refine(Match existing) {
        MatchValidator.validate(existing);

        // The term is added to clause 0 of a new Match built from the input.
        Match result = new Match(existing);
        Term organizationTerm = new Term(ORGANIZATION, Operator.EQUALS, getName());
        result.getClause(0).addTerm(organizationTerm);
        return result;
    }
}
