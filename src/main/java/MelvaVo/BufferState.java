/*
 * Defines a fixed set of named buffer states as shared instances that are compared by identity;
 * toString returns the label given at construction.
 */
package MelvaVo;

public class BufferState
{
    public static BufferState NO_IMAGE_DATA = new BufferState("NO_IMAGE_DATA");
    public static BufferState UNREAD_CACHE = new BufferState("UNREAD_CACHE");
    public static BufferState INITIALIZED = new BufferState("INITIALIZED");
    public static BufferState DISPOSED = new BufferState("DISPOSED");

    private final String label;

    /**
     * The constructor is private, so no instances exist beyond the ones created above.
     */
    private BufferState(String label)
    {
        this.label = label;
    }

    @Override
    public String toString()
    {
        return label;
    }
}
