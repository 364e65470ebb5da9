package MelvaVo;

/**
 * A listener interface that specifies two methods for adding and removing a name from a list along with
 * notifications when an entry has been added or removed from the listener.
 *
 */
public interface NameListener
{
    /**
     * Callback to add a name
     * 
     * @param name
     */
    void addName(String name);

    /**
     * Callback to remove a name
     * 
     * @param name
     */
    void removeName(String name);

    /**
     * Callback invoked when an entry has been added to the listener.
     * 
     * @param entry
     *            entry that was added.
     */
    void addEntry(ChatOutbox entry);

    /**
     * Callback invoked when an entry has been removed from the listener.
     * 
     * @param entry
     *            entry that was removed
     */
    void removeEntry(ChatOutbox entry);
}
