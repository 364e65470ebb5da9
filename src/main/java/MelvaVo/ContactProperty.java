/*
 * Names the fields a contact can carry. Each field is tied to the text token used as its XML
 * element name, and parseProperty maps that token back to the field.
 */
package MelvaVo;

public enum ContactProperty {
    Address("address"),
    Phone1("phone1"),
    Phone2("phone2"),
    SessionPhoneNumber("session-phone"),
    Email("email"),
    Department("department"),
    FirstName("first-name"),
    MiddleName("middle-name"),
    LastName("last-name"),
    FullName("full-name"),
    Title("title"),
    SessionPhysicalLocation("session-physical-location"),
    PrimaryRoleName("primary-role-name"),
    Specialties("specialties"),
    JobFunction("job-function");

    private final String token;

    private ContactProperty(String token)
    {
        this.token = token;
    }

    public String getToken()
    {
        return token;
    }

    /**
     * A linear search compares tokens exactly, so "email" gives Email, while "Email", an unknown
     * token or null gives null.
     */
    public static ContactProperty parseProperty(String property)
    {
        ContactProperty allProperties[] = values();
        int count = allProperties.length;
        for (int i = 0; i < count; i++)
        {
            ContactProperty element = allProperties[i];
            if (element.getToken().equals(property))
                return element;
        }

        return null;
    }
}
