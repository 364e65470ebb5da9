package UserXml;

import java.util.Calendar;

/**
 * Java content interface for a user: names, contacts, preferences, rights, session and expiry dates.
 */
public interface XmlUser {

    /**
     * This is kept as text, not parsed as a boolean or a date.
     */
    String getAcceptedTerms();

    void setAcceptedTerms(String value);

    String getUsername();

    void setUsername(String value);

    String getLastName();

    void setLastName(String value);

    String getFirstName();

    void setFirstName(String value);

    String getAddress();

    void setAddress(String value);

    String getEmail();

    void setEmail(String value);

    String getTelephone1();

    void setTelephone1(String value);

    String getTelephone2();

    void setTelephone2(String value);

    String getHospitalId();

    void setHospitalId(String value);

    String getRadiologistId();

    void setRadiologistId(String value);

    XmlPreferences getPreferences();

    void setPreferences(XmlPreferences value);

    XmlAccessibleStudies getAccessibleStudies();

    void setAccessibleStudies(XmlAccessibleStudies value);

    XmlGroups getGroups();

    void setGroups(XmlGroups value);

    XmlPrivileges getPrivileges();

    void setPrivileges(XmlPrivileges value);

    XmlAccessibleSites getSites();

    void setSites(XmlAccessibleSites value);

    XmlSessionId getSessionId();

    void setSessionId(XmlSessionId value);

    Calendar getAccountExpiryDate();

    void setAccountExpiryDate(Calendar value);

    Calendar getPasswordExpiryDate();

    void setPasswordExpiryDate(Calendar value);

    /**
     * Whether the account is one of the vendor's own (datamodels' User.isSyrobexUser). The user
     * document has no such element, so a user read from it is a site user.
     */
    default boolean isSyrobexUser() {
        // Every implementation returns false unless it overrides this method.
        return false;
    }
}
