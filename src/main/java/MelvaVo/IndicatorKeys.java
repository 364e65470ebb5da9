package MelvaVo;

/**
 * Keys of the indicators an image view's overlay shows besides the view indicator and the frame
 * colour.
 */
public final class IndicatorKeys
{
    public static final Object HEARTBEAT = "Heartbeat";

    /**
     * No instances; the class only holds keys.
     */
    private IndicatorKeys()
    {
    }
}
