package MelvaVo;

/**
 * Callbacks for an image being added or removed.
 */
public interface ImageListener
{
    void imageAdded(final ChatOutbox p0);
    
    void imageRemoved(final ChatOutbox p0);
}
