/*
 * Binds the MatchExpression element of the BridaRo namespace to a match object. It inherits the
 * Name and Clause content and its storage from XmlMatchTypeImpl, and adds only the element's own
 * tag. Writing wraps the inherited body in a start tag and an end tag. Reading runs the inner
 * Unmarshaller, which takes the MatchExpression tags itself and hands everything between them to a
 * XmlMatchTypeImplUnmarshaller working on this same object, so the fields set while reading land
 * on this instance.
 */
package BridaRo.impl;

import BridaRo.XmlMatchExpression;

import XmlSchema.generated.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import XmlSchema.generated.impl.runtime.UnmarshallableObject;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;
import XmlSchema.generated.impl.runtime.UnmarshallingEventHandler;
import XmlSchema.generated.impl.runtime.ValidatableObject;
import XmlSchema.generated.impl.runtime.XMLSerializable;
import XmlSchema.generated.impl.runtime.XMLSerializer;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Jaxb Object represents element MatchExpression, of type BridaRo.XmlMatchType.
 */
public class XmlMatchExpressionImpl
    extends XmlMatchTypeImpl
    implements XmlMatchExpression, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    public static final String NAMESPACE = "http://www.syrobex.com/PACS/XmlSchema/BridaRo";
    public static final Class version = JAXBVersion.class;

    public String ____jaxb_ri____getNamespaceURI() {
        return NAMESPACE;
    }

    public String ____jaxb_ri____getLocalName() {
        return "MatchExpression";
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new XmlMatchExpressionImpl.Unmarshaller(context);
    }

    /**
     * Calls the serializer in its fixed phase order: start tag, namespace declarations, end of
     * declarations, attributes, end of attributes, body, end tag. The super calls for namespaces
     * and attributes write nothing here, and the body supplies the Name and Clause children.
     */
    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement(NAMESPACE, "MatchExpression");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeElementBody(context);
        context.endElement();
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Writes the whole MatchExpression element, tags included, because it delegates to
     * serializeElementBody.
     */
    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        serializeElementBody(context);
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface() {
        return BridaRo.XmlMatchExpression.class;
    }

    /**
     * States: 0 before MatchExpression, 1 inside it (the match type's handler reads the
     * content), 2 at its end, 3 done.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        public Object owner() {
            return XmlMatchExpressionImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            switch (this.state) {
                case(0):
                    // Names are compared with ==, which compares references, so a match needs the
                    // parser to pass the same interned String instances as these literals. An
                    // element that does not match in state 0 falls to super.enterElement.
                    if (("MatchExpression" == ___local)&&(NAMESPACE == ___uri)) {
                        this.context.pushAttributes(__atts, false);
                        this.state = 1;
                        return ;
                    }
                    break;
                case(1):
                    // The first child element starts the content. A handler for the match type is
                    // spawned on this same object and the event is replayed to it. This handler
                    // resumes in state 2 when that child handler reverts at the end of the
                    // content.
                    spawnHandlerFromEnterElement(new XmlMatchTypeImplUnmarshaller(XmlMatchExpressionImpl.this, context), 2, ___uri, ___local, ___qname, __atts);
                    return ;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (this.state) {
                case(1):
                    // No content: the element ends at once.
                    this.state = 2;
                    // Dispatching again in state 2 sends the end tag through the name check below,
                    // so that check is not written twice.
                    leaveElement(___uri, ___local, ___qname);
                    return ;
                case(2):
                    // The pop balances the pushAttributes done on entry. State 3 then sends any
                    // further event to super.
                    if (("MatchExpression" == ___local)&&(NAMESPACE == ___uri)) {
                        this.context.popAttributes();
                        this.state = 3;
                        return ;
                    }
                    break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void handleText(String value)
            throws SAXException
        {
            // Text between the elements is white space; anything else is reported.
            super.handleText(value);
        }

    }

}
