package MelvaVo;

/**
 * A workflow record whose frames are chosen for a load by GeneralSeriesLoader.resolveFrame.
 */
public interface SeriesSource extends WorkflowRecord {
}
