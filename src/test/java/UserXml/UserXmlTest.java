/*
 * Builds a Root holding an XmlUser and an OK Status with the UserXml ObjectFactory. It marshals
 * the Root with a JAXB context for the UserXml package, unmarshals the text, and checks the status
 * code, user names, language, session id and timeout, and expiry date. The user also gets empty
 * accessible studies, groups and privileges, plus a sites element allowing all sites. These are
 * set but not asserted.
 */
package UserXml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.xml.bind.JAXBContext;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;

class UserXmlTest {

    @Test
    void usersRoundTripThroughXml() throws Exception {
        ObjectFactory factory = new ObjectFactory();
        XmlUser user = factory.createXmlUser();
        user.setUsername("jdoe");
        user.setLastName("Doe");
        user.setFirstName("Jane");
        user.setTelephone1("555-0100");
        XmlPreferences preferences = factory.createXmlPreferences();
        preferences.setLanguage("en");
        preferences.setFirstPage("worklist");
        user.setPreferences(preferences);
        user.setAccessibleStudies(factory.createXmlAccessibleStudies());
        user.setGroups(factory.createXmlGroups());
        XmlPrivileges privileges = factory.createXmlPrivileges();
        user.setPrivileges(privileges);
        XmlAccessibleSites sites = factory.createXmlAccessibleSites();
        sites.setAllAccessibleSites(true);
        user.setSites(sites);
        XmlSessionId session = factory.createXmlSessionId();
        session.setValue("SID42");
        session.setTimeout(30);
        user.setSessionId(session);
        // The calendar is built in GMT and cleared so that milliseconds and unset fields are zero
        // and only the date and time set next remain.
        Calendar expiry = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        expiry.clear();
        expiry.set(2030, Calendar.JANUARY, 2, 3, 4, 5);
        user.setAccountExpiryDate(expiry);

        Root root = factory.createRoot();
        root.setUser(user);
        Status status = factory.createStatus();
        status.setStatusCode(StatusCode.OK);
        status.setErrorCode(ErrorCode.OK);
        ErrorDetails details = factory.createErrorDetails();
        details.setValue("");
        status.setDetails(details);
        root.setStatus(status);

        JAXBContext context = JAXBContext.newInstance("UserXml", getClass().getClassLoader());
        StringWriter xml = new StringWriter();
        context.createMarshaller().marshal(root, xml);
        // The Root is read back through a StreamSource over the marshalled string.
        Root read = (Root) context.createUnmarshaller().unmarshal(new StreamSource(new StringReader(xml.toString())));

        // Unmarshalling yields the enum constant itself, so identity holds.
        assertSame(StatusCode.OK, read.getStatus().getStatusCode());
        XmlUser back = read.getUser();
        assertEquals("jdoe", back.getUsername());
        assertEquals("Jane", back.getFirstName());
        assertEquals("en", back.getPreferences().getLanguage());
        assertEquals("SID42", back.getSessionId().getValue());
        assertEquals(30, back.getSessionId().getTimeout());
        // Comparing epoch milliseconds does not depend on the time zone the read calendar carries,
        // only on the instant.
        assertEquals(expiry.getTimeInMillis(), back.getAccountExpiryDate().getTimeInMillis());
    }
}
