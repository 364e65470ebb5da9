package MelvaVo;

import com.google.common.collect.Maps;

import java.util.Map;

/**
 * A static lookup from roster metadata keys to contact properties. The raw map is why unchecked
 * warnings are suppressed.
 */
@SuppressWarnings("unchecked")
public class RosterFieldMapping {

    private RosterFieldMapping() {

    }

    /**
     * Filled once in the static initializer and only read afterwards. Class initialization
     * completes before any lookup can run.
     */
    private static Map fieldMap = Maps.newHashMap();

    static {
        fieldMap.put(RosterFieldMapping.ADDRESS, ContactProperty.Address);
        fieldMap.put(RosterFieldMapping.DEPARTMENT, ContactProperty.Department);
        fieldMap.put(RosterFieldMapping.EMAIL, ContactProperty.Email);
        fieldMap.put(RosterFieldMapping.FIRST_NAME, ContactProperty.FirstName);
        fieldMap.put(RosterFieldMapping.FULL_NAME, ContactProperty.FullName);
        fieldMap.put(RosterFieldMapping.PHONE1, ContactProperty.Phone1);
        fieldMap.put(RosterFieldMapping.PHONE2, ContactProperty.Phone2);
        fieldMap.put(RosterFieldMapping.TITLE, ContactProperty.Title);
        fieldMap.put(RosterFieldMapping.MIDDLE_NAME,
                ContactProperty.MiddleName);
        fieldMap.put(RosterFieldMapping.LAST_NAME, ContactProperty.LastName);
        fieldMap.put(RosterFieldMapping.SESSION_PHONE_NUMBER,
                ContactProperty.SessionPhoneNumber);
        fieldMap.put(RosterFieldMapping.SESSION_PHYSICAL_LOCATION,
                ContactProperty.SessionPhysicalLocation);
        fieldMap.put(RosterFieldMapping.PRIMARY_ROLE_NAME,
                ContactProperty.PrimaryRoleName);
        fieldMap.put(RosterFieldMapping.JOB_FUNCTION,
                ContactProperty.JobFunction);
        fieldMap.put(RosterFieldMapping.SPECIALTIES,
                ContactProperty.Specialties);
    }

    /**
     * Returns null for keys with no entry. Keys are matched by their equals and hashCode.
     */
    public static ContactProperty lookupField(RosterKey rosterKey) {
        return (ContactProperty) fieldMap.get(rosterKey);
    }
}
