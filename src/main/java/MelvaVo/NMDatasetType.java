/*
 * A search result filter over a given match whose criteria are always NameFormatter.NM.
 */
package MelvaVo;

import DataModels.SearchFramework.Match;

public class NMDatasetType extends SearchResultFilter {

    public NMDatasetType(Match patternFrame) {
        super(patternFrame);
    }

    @Override
    public NameFormatter getCriteria() {
        return NameFormatter.NM;
    }
}
