package MelvaVo;

/**
 * Something whose status can be refreshed, reporting a boolean outcome.
 */
public interface StatusUpdatable
{

    public boolean updateStatus();
}
