package MelvaVo;

/**
 * Callback for a single string value
 */
public interface StringCallback
{
    /**
     * Receives a single string value from the caller.
     */
    void accept(String s);
}
