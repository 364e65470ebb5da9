package MelvaVo;

/**
 * A workflow record whose frames are chosen for a load by SeriesLoader3.resolveFrame.
 */
public interface SeriesSource extends WorkflowRecord {
}
