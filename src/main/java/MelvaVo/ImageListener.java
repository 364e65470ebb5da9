package MelvaVo;

/**
 * Callbacks for an image being added or removed.
 */
public interface ImageListener
{
    void imageAdded(final ChatEventListener3 p0);
    
    void imageRemoved(final ChatEventListener3 p0);
}
