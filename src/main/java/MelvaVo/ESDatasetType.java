/*
 * Search result filter built from a Match whose criteria is always NameFormatter.ES.
 */
package MelvaVo;

import DataModels.SearchFramework.Match;

public class ESDatasetType extends SearchResultFilter {

    public ESDatasetType(Match match) {
        super(match);
    }

    @Override
    public NameFormatter getCriteria() {
        return NameFormatter.ES;
    }
}
