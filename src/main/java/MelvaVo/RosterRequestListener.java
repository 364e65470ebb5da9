package MelvaVo;

/**
 * Hears what the user asks for in a roster panel: add, change or remove a contact, send the
 * current study to one, or broadcast.
 */
public interface RosterRequestListener
{
    void onContactAdded(RosterContact contact);

    void onMessageRequested(RosterContact contact);

    void onContactChanged(RosterContact contact);

    void onBroadcast();

    void onContactRemoved(RosterContact contact);
}
