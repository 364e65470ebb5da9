/*
 * Callbacks for opening, closing, selecting and changing a roster contact.
 */
package MelvaVo;

public interface ViewEventListener {
    void onOpen(RosterContact contact);

    void onClose(RosterContact contact);

    void onSelect(RosterContact contact);

    void onChange(RosterContact contact);
}
