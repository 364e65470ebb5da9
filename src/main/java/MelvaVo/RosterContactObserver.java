/*
 * Callbacks for a roster contact being added, removed or changed.
 */
package MelvaVo;

public interface RosterContactObserver {
    public void onAdded(RosterContact contact);

    public void onRemoved(RosterContact contact);

    public void onChanged(RosterContact contact);
}
