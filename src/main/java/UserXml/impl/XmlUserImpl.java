/*
 * Stores one user record in public fields that the accessors and XmlUserImplUnmarshaller both
 * write directly, so a value set by either route is the same. createUnmarshaller binds a new
 * XmlUserImplUnmarshaller to this object, which fills it during parsing. The serialize methods
 * read the same fields to write XML through an XMLSerializer. Required text fields are always
 * written, even when null. Optional strings and the two dates are skipped when null. Nested
 * objects are always written as elements, with their content supplied by the childAs calls.
 */
package UserXml.impl;

import UserXml.XmlAccessibleSites;
import UserXml.XmlAccessibleStudies;
import UserXml.XmlGroups;
import UserXml.XmlPreferences;
import UserXml.XmlPrivileges;
import UserXml.XmlSessionId;
import UserXml.XmlUser;

import XmlSchema.generated.impl.runtime.UnmarshallableObject;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;
import XmlSchema.generated.impl.runtime.UnmarshallingEventHandler;
import XmlSchema.generated.impl.runtime.Util;
import XmlSchema.generated.impl.runtime.ValidatableObject;
import XmlSchema.generated.impl.runtime.XMLSerializable;
import XmlSchema.generated.impl.runtime.XMLSerializer;

import com.sun.msv.datatype.xsd.DateTimeType;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;

import java.util.Calendar;

import org.xml.sax.SAXException;

/**
 * A user: the acceptedTerms attribute, then the elements in the order XmlUserImplUnmarshaller reads them.
 */
public class XmlUserImpl
    implements XmlUser, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    public String _AcceptedTerms;
    public String _Username;
    public String _LastName;
    public String _FirstName;
    public String _Address;
    public String _Email;
    public String _Telephone1;
    public String _Telephone2;
    public String _HospitalId;
    public String _RadiologistId;
    public XmlPreferencesImpl _Preferences;
    public XmlAccessibleStudiesImpl _AccessibleStudies;
    public XmlGroupsImpl _Groups;
    public XmlPrivilegesImpl _Privileges;
    public XmlAccessibleSitesImpl _Sites;
    public XmlSessionIdImpl _SessionId;
    public Calendar _AccountExpiryDate;
    public Calendar _PasswordExpiryDate;
    /**
     * A static reference from this class to JAXBVersion.
     */
    public final static java.lang.Class version = (JAXBVersion.class);

    public String getAcceptedTerms() {
        return _AcceptedTerms;
    }

    public void setAcceptedTerms(String value) {
        _AcceptedTerms = value;
    }

    public String getUsername() {
        return _Username;
    }

    public void setUsername(String value) {
        _Username = value;
    }

    public String getLastName() {
        return _LastName;
    }

    public void setLastName(String value) {
        _LastName = value;
    }

    public String getFirstName() {
        return _FirstName;
    }

    public void setFirstName(String value) {
        _FirstName = value;
    }

    public String getAddress() {
        return _Address;
    }

    public void setAddress(String value) {
        _Address = value;
    }

    public String getEmail() {
        return _Email;
    }

    public void setEmail(String value) {
        _Email = value;
    }

    public String getTelephone1() {
        return _Telephone1;
    }

    public void setTelephone1(String value) {
        _Telephone1 = value;
    }

    public String getTelephone2() {
        return _Telephone2;
    }

    public void setTelephone2(String value) {
        _Telephone2 = value;
    }

    public String getHospitalId() {
        return _HospitalId;
    }

    public void setHospitalId(String value) {
        _HospitalId = value;
    }

    public String getRadiologistId() {
        return _RadiologistId;
    }

    public void setRadiologistId(String value) {
        _RadiologistId = value;
    }

    public XmlPreferences getPreferences() {
        return _Preferences;
    }

    /**
     * The cast accepts only XmlPreferencesImpl or null; any other XmlPreferences implementation
     * throws ClassCastException.
     */
    public void setPreferences(XmlPreferences value) {
        _Preferences = ((XmlPreferencesImpl) value);
    }

    public XmlAccessibleStudies getAccessibleStudies() {
        return _AccessibleStudies;
    }

    /**
     * Accepts only XmlAccessibleStudiesImpl or null, by the same cast rule as setPreferences.
     */
    public void setAccessibleStudies(XmlAccessibleStudies value) {
        _AccessibleStudies = ((XmlAccessibleStudiesImpl) value);
    }

    public XmlGroups getGroups() {
        return _Groups;
    }

    /**
     * Accepts only XmlGroupsImpl or null; other implementations fail the cast.
     */
    public void setGroups(XmlGroups value) {
        _Groups = ((XmlGroupsImpl) value);
    }

    public XmlPrivileges getPrivileges() {
        return _Privileges;
    }

    /**
     * Accepts only XmlPrivilegesImpl or null; other implementations fail the cast.
     */
    public void setPrivileges(XmlPrivileges value) {
        _Privileges = ((XmlPrivilegesImpl) value);
    }

    public XmlAccessibleSites getSites() {
        return _Sites;
    }

    /**
     * Accepts only XmlAccessibleSitesImpl or null; other implementations fail the cast.
     */
    public void setSites(XmlAccessibleSites value) {
        _Sites = ((XmlAccessibleSitesImpl) value);
    }

    public XmlSessionId getSessionId() {
        return _SessionId;
    }

    /**
     * Accepts only XmlSessionIdImpl or null; other implementations fail the cast.
     */
    public void setSessionId(XmlSessionId value) {
        _SessionId = ((XmlSessionIdImpl) value);
    }

    /**
     * Returns the stored Calendar object itself, so changes the caller makes to it show up in this
     * user.
     */
    public Calendar getAccountExpiryDate() {
        return _AccountExpiryDate;
    }

    public void setAccountExpiryDate(Calendar value) {
        _AccountExpiryDate = value;
    }

    public Calendar getPasswordExpiryDate() {
        return _PasswordExpiryDate;
    }

    public void setPasswordExpiryDate(Calendar value) {
        _PasswordExpiryDate = value;
    }

    /**
     * Each call builds a new handler bound to this object and the given context. That handler
     * writes parsed values straight into these fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new XmlUserImplUnmarshaller(this, context);
    }

    /**
     * Writes a text-only element in the empty namespace, in the sequence the serializer expects:
     * start, end of namespace declarations, end of attributes, text, end. A null text is written
     * as an empty string, so the element is always present.
     */
    private void serializeText(XMLSerializer context, String local, String text)
        throws SAXException
    {
        context.startElement("", local);
        context.endNamespaceDecls();
        context.endAttributes();
        context.text(text == null ? "" : text);
        context.endElement();
    }

    /**
     * Writes an element whose content comes from the child in three passes: namespace URIs,
     * attributes, then body, each before its matching end call. With a null child, the element is
     * still written, but empty.
     */
    private void serializeChild(XMLSerializer context, String local, JAXBObject child)
        throws SAXException
    {
        context.startElement("", local);
        if (child!= null) {
            context.childAsURIs(child);
        }
        context.endNamespaceDecls();
        if (child!= null) {
            context.childAsAttributes(child);
        }
        context.endAttributes();
        if (child!= null) {
            context.childAsElementBody(child);
        }
        context.endElement();
    }

    /**
     * The write order here is the element order. username, lastName, firstName and telephone1 are
     * written even when null, as empty elements; the other strings are written only when set.
     */
    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        serializeText(context, "username", _Username);
        serializeText(context, "lastName", _LastName);
        serializeText(context, "firstName", _FirstName);
        if (_Address!= null) {
            serializeText(context, "address", _Address);
        }
        if (_Email!= null) {
            serializeText(context, "email", _Email);
        }
        serializeText(context, "telephone1", _Telephone1);
        if (_Telephone2!= null) {
            serializeText(context, "telephone2", _Telephone2);
        }
        if (_HospitalId!= null) {
            serializeText(context, "hospitalId", _HospitalId);
        }
        if (_RadiologistId!= null) {
            serializeText(context, "radiologistId", _RadiologistId);
        }
        // The six nested parts are always written, and appear as empty elements when their field
        // is null.
        serializeChild(context, "preferences", _Preferences);
        serializeChild(context, "accessibleStudies", _AccessibleStudies);
        serializeChild(context, "groups", _Groups);
        serializeChild(context, "privileges", _Privileges);
        serializeChild(context, "sites", _Sites);
        serializeChild(context, "sessionId", _SessionId);
        // Dates are formatted by DateTimeType. A failure while formatting or writing is passed to
        // Util.handlePrintConversionException.
        if (_AccountExpiryDate!= null) {
            try {
                serializeText(context, "accountExpiryDate", DateTimeType.theInstance.serializeJavaObject(_AccountExpiryDate, null));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
        }
        if (_PasswordExpiryDate!= null) {
            try {
                serializeText(context, "passwordExpiryDate", DateTimeType.theInstance.serializeJavaObject(_PasswordExpiryDate, null));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
        }
    }

    /**
     * acceptedTerms is the only attribute and is left out when null.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        if (_AcceptedTerms!= null) {
            context.startAttribute("", "acceptedTerms");
            context.text(_AcceptedTerms);
            context.endAttribute();
        }
    }

    /**
     * Delegates to serializeElementBody, so the same child elements are written.
     */
    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        serializeElementBody(context);
    }

    /**
     * Declares no namespaces; every element and attribute written here uses the empty namespace
     * URI.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Returns the XmlUser interface, whose name createRawValidator uses in its message.
     */
    public java.lang.Class getPrimaryInterface() {
        return (UserXml.XmlUser.class);
    }

    /** No schema fragment is held for this type, so it cannot be validated on its own. */
    public DocumentDeclaration createRawValidator() {
        throw new UnsupportedOperationException("No schema fragment for " + getPrimaryInterface().getName());
    }

}
