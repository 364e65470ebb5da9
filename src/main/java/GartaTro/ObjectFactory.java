/*
 * Builds the JAXB context for the report data: an anonymous grammar info answers the runtime's
 * lookups. It resolves content interfaces to impl classes through a static table of class names,
 * filled when the class loads, and yields an unmarshaller and root class for the root element
 * ReportViewer alone.
 */
package GartaTro;

import GartaTro.impl.JAXBVersion;
import GartaTro.impl.ReportViewerImpl;

import XmlSchema.generated.impl.runtime.AbstractGrammarInfoImpl;
import XmlSchema.generated.impl.runtime.DefaultJAXBContextImpl;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;
import XmlSchema.generated.impl.runtime.UnmarshallingEventHandler;

import java.util.HashMap;

/**
 * JAXB context for this package: binds the single root element ReportViewer (empty namespace) to
 * ReportViewerImpl and maps each content interface to its impl class.
 */
public class ObjectFactory extends DefaultJAXBContextImpl {

    /**
     * Interface name to impl class name; the static block below fills it.
     */
    private static HashMap defaultImplementations = new HashMap();

    public ObjectFactory() {
        super(new AbstractGrammarInfoImpl() {
            public Class getDefaultImplementation(Class javaClass) {
                try {
                    // An unmapped interface gives a null name, Class.forName(null) then throws,
                    // and the catch turns that, like a missing class, into null.
                    return Class.forName((String) defaultImplementations.get(javaClass.getName()));
                } catch (Exception x) {
                    // not a content interface of this package
                    return null;
                }
            }

            public UnmarshallingEventHandler createUnmarshaller(String nsUri, String localName, UnmarshallingContext context) {
                // Any other element, or ReportViewer in a namespace, gets no unmarshaller.
                if (("ReportViewer" == localName)&&("" == nsUri))
                    return new ReportViewerImpl().createUnmarshaller(context);
                return null;
            }

            public Class getRootElement(String nsUri, String localName) {
                if (("ReportViewer" == localName)&&("" == nsUri))
                    return ReportViewerImpl.class;
                return null;
            }

            public boolean recognize(String nsUri, String localName) {
                // Recognizes exactly the elements getRootElement maps, so only ReportViewer in the
                // empty namespace.
                return getRootElement(nsUri, localName) != null;
            }

            public String[] getProbePoints() {
                // The empty namespace and the local name ReportViewer, the root element checked
                // above.
                return new String[] { "", "ReportViewer" };
            }
        });
    }

    public final static Class version = JAXBVersion.class;

    static {
        // Runs at class load, so the table is complete before any ObjectFactory exists; keys and
        // values are fully qualified names.
        defaultImplementations.put("GartaTro.ReportViewer", "GartaTro.impl.ReportViewerImpl");
        defaultImplementations.put("GartaTro.ReportViewerRoot", "GartaTro.impl.ReportViewerRootImpl");
        defaultImplementations.put("GartaTro.ReportViewerHeader", "GartaTro.impl.ReportViewerHeaderImpl");
        defaultImplementations.put("GartaTro.Patient", "GartaTro.impl.PatientImpl");
        defaultImplementations.put("GartaTro.OrderHeaderList", "GartaTro.impl.OrderHeaderListImpl");
        defaultImplementations.put("GartaTro.OrderHeader", "GartaTro.impl.OrderHeaderImpl");
        defaultImplementations.put("GartaTro.OrderList", "GartaTro.impl.OrderListImpl");
        defaultImplementations.put("GartaTro.Order", "GartaTro.impl.OrderImpl");
        defaultImplementations.put("GartaTro.Status", "GartaTro.impl.StatusImpl");
    }
}
