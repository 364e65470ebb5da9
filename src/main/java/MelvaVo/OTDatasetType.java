package MelvaVo;

import DataModels.SearchFramework.Match;

/**
 * A search result filter whose criteria is always NameFormatter.OT.
 */
public class OTDatasetType extends SearchResultFilter {

    public OTDatasetType(Match match) {
        super(match);
    }

    @Override
    public NameFormatter getCriteria() {
        return NameFormatter.OT;
    }
}
