/*
 * Builds the JAXB context for the user-response document. The constructor hands the runtime a
 * grammar that accepts only an unnamespaced Root element, and it resolves interfaces to impl
 * classes through the static name table. The create methods give callers new impl objects to fill
 * before marshalling. The table is filled once when the class loads, and every ObjectFactory
 * shares it.
 */
package UserXml;

import UserXml.impl.ErrorDetailsImpl;
import UserXml.impl.JAXBVersion;
import UserXml.impl.RootImpl;
import UserXml.impl.StatusImpl;
import UserXml.impl.XmlAccessibleSitesImpl;
import UserXml.impl.XmlAccessibleStudiesImpl;
import UserXml.impl.XmlGroupsImpl;
import UserXml.impl.XmlPreferencesImpl;
import UserXml.impl.XmlPrivilegesImpl;
import UserXml.impl.XmlSessionIdImpl;
import UserXml.impl.XmlUserImpl;

import XmlSchema.generated.impl.runtime.AbstractGrammarInfoImpl;
import XmlSchema.generated.impl.runtime.DefaultJAXBContextImpl;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;
import XmlSchema.generated.impl.runtime.UnmarshallingEventHandler;

import java.util.HashMap;

/**
 * JAXB context for this package: binds the single root element Root (empty namespace) to
 * RootImpl and maps each content interface to its impl class.
 */
public class ObjectFactory extends DefaultJAXBContextImpl {

    /**
     * Keyed by interface name and valued by impl class name; the static block fills it at class
     * load and the shown code only reads it after that.
     */
    private static HashMap defaultImplementations = new HashMap();

    public ObjectFactory() {
        super(new AbstractGrammarInfoImpl() {
            public Class getDefaultImplementation(Class javaClass) {
                try {
                    // A name not in the table makes get return null, and Class.forName(null) then
                    // throws; the catch turns that into null. For example UserXml.Status gives
                    // StatusImpl, while java.lang.String gives null.
                    return Class.forName((String) defaultImplementations.get(javaClass.getName()));
                } catch (Exception x) {
                    // not a content interface of this package
                    return null;
                }
            }

            public UnmarshallingEventHandler createUnmarshaller(String nsUri, String localName, UnmarshallingContext context) {
                // Names are compared with ==, so this matches only when the runtime passes the
                // same interned String instances as these literals.
                if (("Root" == localName)&&("" == nsUri))
                    return new RootImpl().createUnmarshaller(context);
                return null;
            }

            public Class getRootElement(String nsUri, String localName) {
                if (("Root" == localName)&&("" == nsUri))
                    return RootImpl.class;
                return null;
            }

            public boolean recognize(String nsUri, String localName) {
                return getRootElement(nsUri, localName) != null;
            }

            public String[] getProbePoints() {
                // One namespace and local-name pair: the same Root element that recognize and
                // getRootElement accept.
                return new String[] { "", "Root" };
            }
        });
    }

    public final static Class version = JAXBVersion.class;

    /**
     * Each create method returns a new impl object on every call, not attached to any document.
     */
    public Root createRoot() {
        return new RootImpl();
    }

    public Status createStatus() {
        return new StatusImpl();
    }

    public ErrorDetails createErrorDetails() {
        return new ErrorDetailsImpl();
    }

    public XmlUser createXmlUser() {
        return new XmlUserImpl();
    }

    public XmlSessionId createXmlSessionId() {
        return new XmlSessionIdImpl();
    }

    public XmlPreferences createXmlPreferences() {
        return new XmlPreferencesImpl();
    }

    public XmlPrivileges createXmlPrivileges() {
        return new XmlPrivilegesImpl();
    }

    public XmlGroups createXmlGroups() {
        return new XmlGroupsImpl();
    }

    public XmlAccessibleStudies createXmlAccessibleStudies() {
        return new XmlAccessibleStudiesImpl();
    }

    public XmlAccessibleSites createXmlAccessibleSites() {
        return new XmlAccessibleSitesImpl();
    }

    static {
        // Static initializers run in text order, so this block runs after defaultImplementations
        // has been created.
        defaultImplementations.put("UserXml.Root", "UserXml.impl.RootImpl");
        defaultImplementations.put("UserXml.Status", "UserXml.impl.StatusImpl");
        defaultImplementations.put("UserXml.ErrorDetails", "UserXml.impl.ErrorDetailsImpl");
        defaultImplementations.put("UserXml.XmlUser", "UserXml.impl.XmlUserImpl");
        defaultImplementations.put("UserXml.XmlSessionId", "UserXml.impl.XmlSessionIdImpl");
        defaultImplementations.put("UserXml.XmlPreferences", "UserXml.impl.XmlPreferencesImpl");
        defaultImplementations.put("UserXml.XmlPrivileges", "UserXml.impl.XmlPrivilegesImpl");
        defaultImplementations.put("UserXml.XmlGroups", "UserXml.impl.XmlGroupsImpl");
        defaultImplementations.put("UserXml.XmlAccessibleStudies", "UserXml.impl.XmlAccessibleStudiesImpl");
        defaultImplementations.put("UserXml.XmlAccessibleSites", "UserXml.impl.XmlAccessibleSitesImpl");
    }
}
