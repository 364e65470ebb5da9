package MelvaVo;

/**
 * Marks the finish step of a wizard: a panel whose next step is a FinishMarker is the last one.
 */
public interface FinishMarker
{
}
