package MelvaVo;

import java.util.List;

/**
 * The rows found so far by the master panel's searches, by UID: one data model for each data
 * source that holds the series or study.
 */
public interface QueryContext
{
    /**
     * Several entries for one UID mean several data sources hold that series.
     */
    List findBySeriesInstanceUID(String seriesInstanceUid);

    List findByStudyInstanceUID(String studyInstanceUid);
}
