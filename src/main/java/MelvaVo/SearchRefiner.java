package MelvaVo;

import DataModels.SearchFramework.Match;

/**
 * A named choice of a search panel that narrows the search's match (an organization, ...).
 */
public interface SearchRefiner {

    String getName();

    /**
     * Given the search's match, this returns it narrowed by this choice.
     */
    Match refine(Match match);
}
