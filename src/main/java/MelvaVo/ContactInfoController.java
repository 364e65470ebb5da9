/*
 * Keeps a contact details panel in step with a roster contact. update shows the panel only when
 * the presence type is FRIEND, and it always pushes the email, location and phone into the panel.
 */
package MelvaVo;

import javax.swing.JComponent;

public class ContactInfoController
{
    private final ContactDetailsPanel panel = new ContactDetailsPanel();

    public ContactInfoController()
    {
        // Stays hidden until an update finds a FRIEND contact.
        panel.setVisible(false);
    }


    public JComponent getComponent()
    {
        return panel;
    }


    public void update(RosterContact contact)
    {
        ContactOrigin loginState = ChatUiUtilities.getPresenceType(contact);
        switch (loginState) {
        case FRIEND:
            panel.setVisible(true);
            break;
        default:
            panel.setVisible(false);
            break;

        }
        // Details are refreshed even while the panel is hidden, so they are current when it is
        // next shown.
        panel.setDetails(getEmail(contact), getLocation(contact), ContactInfoPanels.getPhoneNumber(contact));
    }

    private String getLocation(RosterContact contact)
    {
        if (contact == null) {
            return null;
        }

        // No location is given for an offline contact, so the panel shows "--" in that row.
        if (PresenceStatus.isOffline(contact.getComputedRosterPresence())) {

            return null;

        } else {

            return contact.getSessionLocation();
        }
    }


    private static String getEmail(RosterContact contact)
    {
        return (contact == null ? null : contact.getEmail());
    }
}
