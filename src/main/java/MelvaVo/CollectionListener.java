/*
 * Callback for a collection becoming active or inactive and for views being added or removed.
 */
package MelvaVo;

public interface CollectionListener
{
    void onActiveChanged(boolean active);
    void onAdded(Lifecycle view);
    void onRemoved(Lifecycle view);
}
