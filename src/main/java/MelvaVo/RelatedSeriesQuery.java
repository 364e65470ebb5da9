/*
 * Search provider that selects series by a pipe-joined list of UIDs and can optionally include
 * teaching-case entries.
 */
package MelvaVo;

import StringUtilities.StringJoin;

import java.util.List;

public class RelatedSeriesQuery implements SearchProvider {

    public String seriesUids;
    public boolean includeTeachingCases;
    
    public RelatedSeriesQuery(List seriesUids,boolean includingTeaching){
        // ["1.2", "3.4"] is stored as "1.2|3.4".
        this.seriesUids = StringJoin.listJoin(seriesUids, "|");
        this.includeTeachingCases = includingTeaching;
    }
    
    @Override
    public String getAppletSearchKey() {
        // With teaching cases included, the key is "&seriesUids=1.2|3.4&includeTeachingCasePr=1";
        // without them, the second parameter is left out.
        return "&seriesUids="+this.seriesUids
                +(this.includeTeachingCases?
                        "&includeTeachingCasePr=1":"")
                +"";
    }

    @Override
    public String getRelatedSeriesSearchKey() {
        return "relatedSeriesSearch";
    }

}
