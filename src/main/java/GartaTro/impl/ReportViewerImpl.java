/*
 * Binds the ReportViewer element, in no namespace, to the ReportViewerRoot type it extends.
 * Serializing wraps the type's attributes and child elements in a ReportViewer start and end tag.
 * Unmarshalling goes through the nested handler, which matches that tag and passes the content to
 * ReportViewerRootImpl's own handler working on the same object. It then takes control back to
 * match the end tag.
 */
package GartaTro.impl;

import GartaTro.ReportViewer;

import XmlSchema.generated.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;
import XmlSchema.generated.impl.runtime.UnmarshallingEventHandler;
import XmlSchema.generated.impl.runtime.XMLSerializer;

import com.sun.xml.bind.RIElement;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Element ReportViewer, the root of the report data, of type ReportViewerRoot.
 */
public class ReportViewerImpl
    extends ReportViewerRootImpl
    implements ReportViewer, RIElement
{

    public final static java.lang.Class version = (JAXBVersion.class);

    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "ReportViewer";
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new ReportViewerImpl.Unmarshaller(context);
    }

    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "ReportViewer");
        // Calls go to super because this class's own serializeURIs and serializeAttributes are
        // empty. Without super, the schemaVersionMajor and schemaVersionMinor attributes would not
        // be written.
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeElementBody(context);
        context.endElement();
    }

    /**
     * Left empty because the attributes belong inside the ReportViewer tag, which
     * serializeElementBody writes itself.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        serializeElementBody(context);
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return (GartaTro.ReportViewer.class);
    }

    /**
     * States: 0 before ReportViewer, 1 inside it before the content, 2 after the content, 3 done.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(UnmarshallingContext context) {
            // The string's length matches this handler's four states, 0 to 3.
            super(context, "----");
        }

        public Object owner() {
            return ReportViewerImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            switch (state) {
                case 0:
                    if (("ReportViewer" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    break;
                case 1:
                    // Any element in state 1 is the start of the content. The cast picks
                    // ReportViewerRootImpl's Unmarshaller over this class's one of the same name,
                    // so the spawned handler fills this object's fields. Once it finishes, this
                    // handler goes on in state 2.
                    spawnHandlerFromEnterElement(((ReportViewerRootImpl) ReportViewerImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                    return ;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case 1:
                    // No child elements: the attributes are still read by the type's handler.
                    context.pushContentHandler(((ReportViewerRootImpl) ReportViewerImpl.this).new Unmarshaller(context), 2);
                    // The new handler reads the attributes on this end tag and passes the tag
                    // back, so it arrives here again in state 2 and closes the element, as for
                    // <ReportViewer/>.
                    context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                    return ;
                case 2:
                    // Only the matching end tag ends the element. The pop balances the push made
                    // on its start tag, and state 3 matches nothing more in either method.
                    if (("ReportViewer" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

    }

}
