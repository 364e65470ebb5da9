/*
 * Declares a read-only view of a chat roster contact. It covers name parts, group, role, session
 * and contact details, specialties and chat addresses, with presence given either for the whole
 * contact or for one resource.
 */
package MelvaVo;

import com.syrobex.viewer.im.model.RosterPresence;

import java.util.List;

import org.jivesoftware.smack.packet.RosterPacket.ItemType;

public interface RosterContact {

    String getBareAddress();
    String getFullName();

    String getFirstName();
    String getMiddleName();
    String getLastName();

    String getGroup();

    String getPrimaryRole();
    String getJobFunction();
    /**
     * The subscription type uses Smack's RosterPacket.ItemType.
     */
    ItemType getSubscriptionType();

    String getSessionPhoneNumber();
    String getSessionLocation();

    List getSpecialties();

    String getEmail();
    String getPhoneNumber1();
    String getPhoneNumber2();
    String getAddress();
    String getDepartment();

    List getChattableJids();

    RosterPresence getComputedRosterPresence();
    /**
     * Presence here is for a single resource; getComputedRosterPresence gives the contact-level
     * value.
     */
    RosterPresence getRosterPresence(Jid resource);

}
