package MelvaVo;

/**
 * Each implementation defines the unit and origin of the returned timestamp.
 */
public interface TimeSource
{
    long getTimestamp();
}
