/*
 * Translates roster entry metadata keys into the matching contact properties through one static
 * lookup table filled when the class loads. The class cannot be instantiated and offers only
 * lookupField, which returns null for a key with no entry.
 */
package MelvaVo;

import com.google.common.collect.Maps;
import com.syrobex.viewer.im.model.RosterEntryMetadata;

import java.util.Map;

@SuppressWarnings("unchecked")
public class RosterFieldMapping {

    private RosterFieldMapping() {

    }

    /**
     * Holds fifteen pairs; as a HashMap it finds keys by their equals and hashCode, and a second
     * put with the same key would replace the first value.
     */
    private static Map fieldMap = Maps.newHashMap();

    static {
        fieldMap.put(RosterEntryMetadata.ADDRESS, ContactProperty.Address);
        fieldMap.put(RosterEntryMetadata.DEPARTMENT, ContactProperty.Department);
        fieldMap.put(RosterEntryMetadata.EMAIL, ContactProperty.Email);
        fieldMap.put(RosterEntryMetadata.FIRST_NAME, ContactProperty.FirstName);
        fieldMap.put(RosterEntryMetadata.FULL_NAME, ContactProperty.FullName);
        fieldMap.put(RosterEntryMetadata.PHONE1, ContactProperty.Phone1);
        fieldMap.put(RosterEntryMetadata.PHONE2, ContactProperty.Phone2);
        fieldMap.put(RosterEntryMetadata.TITLE, ContactProperty.Title);
        fieldMap.put(RosterEntryMetadata.MIDDLE_NAME,
                ContactProperty.MiddleName);
        fieldMap.put(RosterEntryMetadata.LAST_NAME, ContactProperty.LastName);
        fieldMap.put(RosterEntryMetadata.SESSION_PHONE_NUMBER,
                ContactProperty.SessionPhoneNumber);
        fieldMap.put(RosterEntryMetadata.SESSION_PHYSICAL_LOCATION,
                ContactProperty.SessionPhysicalLocation);
        fieldMap.put(RosterEntryMetadata.PRIMARY_ROLE_NAME,
                ContactProperty.PrimaryRoleName);
        fieldMap.put(RosterEntryMetadata.JOB_FUNCTION,
                ContactProperty.JobFunction);
        fieldMap.put(RosterEntryMetadata.SPECIALTIES,
                ContactProperty.Specialties);
    }

    public static ContactProperty lookupField(RosterKey rosterKey) {
        // The raw map needs this cast; every value put in the static block is a ContactProperty,
        // so the cast holds for any key found.
        return (ContactProperty) fieldMap.get(rosterKey);
    }
}
