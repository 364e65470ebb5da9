/*
 * Handles the LayoutProtocol element itself. It matches the start tag, hands the element's content
 * to a handler of the protocol type, and pops the attributes when the matching end tag arrives.
 */
package QuameNia.impl;

import XmlSchema.generated.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Unmarshaller of element LayoutProtocol. States: 0 before it, 1 inside it before the content
 * (which the layout protocol type's handler reads), 2 after the content, 3 done.
 */
public class XmlLayoutProtocolImplUnmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    /**
     * The object filled from the element. owner() returns it, and its inner Unmarshaller reads the
     * content into it.
     */
    public final XmlLayoutProtocolImpl protocol;

    public XmlLayoutProtocolImplUnmarshaller(XmlLayoutProtocolImpl target, UnmarshallingContext context) {
        super(context, "----");
        protocol = target;
    }

    public Object owner() {
        return protocol;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        switch (state) {
            case 0:
                if (("LayoutProtocol" == ___local)&&("" == ___uri)) {
                    context.pushAttributes(__atts, false);
                    state = 1;
                    return ;
                }
                break;
            case 1:
                // The first child element starts the content handler. The 2 is the state this
                // handler resumes in once that handler gives control back.
                spawnHandlerFromEnterElement(protocol.new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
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
                context.pushContentHandler(protocol.new Unmarshaller(context), 2);
                // The end tag is replayed to that handler. It reads the attributes, finds no
                // elements to read and passes the tag back, so state 2 can close the element.
                context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                return ;
            case 2:
                if (("LayoutProtocol" == ___local)&&("" == ___uri)) {
                    context.popAttributes();
                    state = 3;
                    return ;
                }
                break;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

}
