/*
 * Callbacks for being told that an image was added or removed.
 */
package MelvaVo;

public interface ImageListener
{
    void imageAdded(final ChatOutbox image);
    
    void imageRemoved(final ChatOutbox image);
}
