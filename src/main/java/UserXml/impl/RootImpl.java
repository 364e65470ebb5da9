/*
 * Holds a Root element and converts it both ways. serializeElementBody writes Root with status and
 * then user. The inner Unmarshaller state machine reads the same shape from SAX events and hands
 * each child's content to a StatusImpl or XmlUserImpl handler. Both directions work on the two
 * public impl-typed fields, so the setters need the impl classes. A child that is missing stays
 * null when reading and is skipped when writing.
 */
package UserXml.impl;

import UserXml.Root;
import UserXml.Status;
import UserXml.XmlUser;

import XmlSchema.generated.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import XmlSchema.generated.impl.runtime.UnmarshallableObject;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;
import XmlSchema.generated.impl.runtime.UnmarshallingEventHandler;
import XmlSchema.generated.impl.runtime.ValidatableObject;
import XmlSchema.generated.impl.runtime.XMLSerializable;
import XmlSchema.generated.impl.runtime.XMLSerializer;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Element Root: the status element, then the user element.
 */
public class RootImpl
    implements Root, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Typed as the impl classes so that serialization and child unmarshalling can reach them
     * directly; each is null until it is set or read.
     */
    public StatusImpl _Status;
    public XmlUserImpl _User;
    public final static java.lang.Class version = (JAXBVersion.class);

    /**
     * Gives the runtime the element name: local name Root in the empty namespace, the same name
     * the unmarshaller and serializeElementBody use.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "Root";
    }

    public Status getStatus() {
        return _Status;
    }

    /**
     * The cast means a Status that is not a StatusImpl throws ClassCastException here; null passes
     * the cast and clears the field.
     */
    public void setStatus(Status value) {
        _Status = ((StatusImpl) value);
    }

    public XmlUser getUser() {
        return _User;
    }

    public void setUser(XmlUser value) {
        _User = ((XmlUserImpl) value);
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new RootImpl.Unmarshaller(context);
    }

    /**
     * Emits one child element as namespace declarations, then attributes, then body, closing each
     * phase before the next one starts. A null child writes nothing, so an unset status or user is
     * left out.
     */
    private static void serializeChild(XMLSerializer context, String local, JAXBObject child)
        throws SAXException
    {
        if (child!= null) {
            context.startElement("", local);
            context.childAsURIs(child);
            context.endNamespaceDecls();
            context.childAsAttributes(child);
            context.endAttributes();
            context.childAsElementBody(child);
            context.endElement();
        }
    }

    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        // Root has no namespaces or attributes of its own, so both phases close at once before the
        // children are written, status first and user second.
        context.startElement("", "Root");
        context.endNamespaceDecls();
        context.endAttributes();
        serializeChild(context, "status", _Status);
        serializeChild(context, "user", _User);
        context.endElement();
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        // Delegates to serializeElementBody, so this call also writes the whole Root element.
        serializeElementBody(context);
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return (UserXml.Root.class);
    }

    /** No schema fragment is held for this type, so it cannot be validated on its own. */
    public DocumentDeclaration createRawValidator() {
        throw new UnsupportedOperationException("No schema fragment for " + getPrimaryInterface().getName());
    }

    /**
     * States: 0 before Root; 1 inside it between children; 2 inside status before its content, 3
     * after it; 4 inside user before its content, 5 after it; 6 done.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------");
        }

        public Object owner() {
            return RootImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            switch (state) {
                case 0:
                    // Root's attributes are pushed here and popped when Root closes in state 1,
                    // which keeps the context's attribute stack balanced.
                    if (("Root" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    break;
                case 1:
                    // From state 1 either child may come, in either order, and states 3 and 5 both
                    // return here. A repeated status or user therefore reassigns its field: the
                    // sequence status, user, status leaves _Status holding what the second spawn
                    // returned.
                    if (("status" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, false);
                        state = 2;
                        return ;
                    }
                    if (("user" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, false);
                        state = 4;
                        return ;
                    }
                    break;
                case 2:
                    // The first event inside status is forwarded to a StatusImpl handler; 3 is the
                    // state resumed when that handler finishes, where the closing status tag is
                    // expected.
                    _Status = ((StatusImpl) spawnChildFromEnterElement(StatusImpl.class, 3, ___uri, ___local, ___qname, __atts));
                    return ;
                case 4:
                    _User = ((XmlUserImpl) spawnChildFromEnterElement(XmlUserImpl.class, 5, ___uri, ___local, ___qname, __atts));
                    return ;
            }
            // Any event not matched above, such as an unknown element name in state 1, is left to
            // the base handler.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case 1:
                    if (("Root" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        // State 6 matches nothing in these handlers, so any event after Root
                        // closes goes to the base handler.
                        state = 6;
                        return ;
                    }
                    break;
                case 2:
                    // An empty status element, whose end tag is the first event inside it, still
                    // goes to a StatusImpl handler and resumes at state 3.
                    _Status = ((StatusImpl) spawnChildFromLeaveElement(StatusImpl.class, 3, ___uri, ___local, ___qname));
                    return ;
                case 4:
                    _User = ((XmlUserImpl) spawnChildFromLeaveElement(XmlUserImpl.class, 5, ___uri, ___local, ___qname));
                    return ;
                case 3:
                    if (("status" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 1;
                        return ;
                    }
                    break;
                case 5:
                    if (("user" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 1;
                        return ;
                    }
                    break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            // Only user content is handed to its child when it begins with an attribute event; an
            // attribute at the start of status falls through to the base handler.
            if (state == 4) {
                _User = ((XmlUserImpl) spawnChildFromEnterAttribute(XmlUserImpl.class, 5, ___uri, ___local, ___qname));
                return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

    }

}
