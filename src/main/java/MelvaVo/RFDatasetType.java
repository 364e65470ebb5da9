/*
 * A search result filter built from a prototype match, with its criteria fixed to
 * NameFormatter.RF.
 */
package MelvaVo;

import DataModels.SearchFramework.Match;

public class RFDatasetType extends SearchResultFilter {

    public RFDatasetType(Match prototype) {
        super(prototype);
    }

    @Override
    public NameFormatter getCriteria() {
        return NameFormatter.RF;
    }
}
