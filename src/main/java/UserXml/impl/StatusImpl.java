/*
 * Holds a status made of a status code, an error code and error details, and converts it to and
 * from XML. Serializing writes three child elements in a fixed order: statusCode, errorCode, then
 * details, all with an empty namespace URI. The two codes are written as text from toString, and
 * the writing of details is handed to the child object. Unmarshalling runs through the nested
 * Unmarshaller, a state machine driven by element and text events that sets the public fields
 * directly. createRawValidator builds a validator from a grammar that is deserialized once and
 * shared by every instance.
 */
package UserXml.impl;

import UserXml.ErrorCode;
import UserXml.ErrorDetails;
import UserXml.Status;
import UserXml.StatusCode;

import XmlSchema.generated.impl.runtime.UnmarshallableObject;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;
import XmlSchema.generated.impl.runtime.UnmarshallingEventHandler;
import XmlSchema.generated.impl.runtime.Util;
import XmlSchema.generated.impl.runtime.ValidatableObject;
import XmlSchema.generated.impl.runtime.XMLSerializable;
import XmlSchema.generated.impl.runtime.XMLSerializer;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.validator.SchemaDeserializer;

import org.xml.sax.SAXException;

public class StatusImpl implements Status, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * The fields are public so the nested Unmarshaller can assign them directly. Each one stays
     * null until a setter or unmarshalling fills it.
     */
    public StatusCode _StatusCode;
    public ErrorDetails _Details;
    public ErrorCode _ErrorCode;

    public final static java.lang.Class version = (UserXml.impl.JAXBVersion.class);
    /**
     * Set on the first createRawValidator call and reused by every later call and instance.
     */
    private static Grammar schemaFragment;

    private static final java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (Status.class);
    }

    public StatusCode getStatusCode() {
        return _StatusCode;
    }

    public void setStatusCode(StatusCode value) {
        _StatusCode = value;
    }

    public ErrorDetails getDetails() {
        return _Details;
    }

    public void setDetails(ErrorDetails value) {
        _Details = value;
    }

    public ErrorCode getErrorCode() {
        return _ErrorCode;
    }

    public void setErrorCode(ErrorCode value) {
        _ErrorCode = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new StatusImpl.Unmarshaller(this, context);
    }

    /**
     * A null _StatusCode or _ErrorCode makes toString throw, and that exception goes to
     * handlePrintConversionException like any other conversion failure.
     */
    public void serializeElementBody(XMLSerializer context)
            throws SAXException {
        XMLSerializer contextface = context;
        contextface.startElement("", "statusCode");
        contextface.endNamespaceDecls();
        contextface.endAttributes();
        try {
            contextface.text(_StatusCode.toString());
        } catch (java.lang.Exception e) {
            Util.handlePrintConversionException(this, e, contextface);
        }
        contextface.endElement();
        contextface.startElement("", "errorCode");
        contextface.endNamespaceDecls();
        contextface.endAttributes();
        try {
            contextface.text(_ErrorCode.toString());
        } catch (java.lang.Exception e) {
            Util.handlePrintConversionException(this, e, contextface);
        }
        contextface.endElement();
        contextface.startElement("", "details");
        // The child's namespace URIs must be emitted before endNamespaceDecls and its attributes
        // before endAttributes. Its body comes only after both, matching the serializer's start,
        // namespaces, attributes, body order.
        contextface.childAsURIs(((JAXBObject) _Details));
        contextface.endNamespaceDecls();
        contextface.childAsAttributes(((JAXBObject) _Details));
        contextface.endAttributes();
        contextface.childAsElementBody(((JAXBObject) _Details));
        contextface.endElement();
    }

    /**
     * Writes nothing because the status has no attributes of its own.
     */
    public void serializeAttributes(XMLSerializer context)
            throws SAXException {
    }

    /**
     * Writes the same three elements, in the same order, as serializeElementBody.
     */
    public void serializeAttributeBody(XMLSerializer context)
            throws SAXException {
        XMLSerializer contextface = context;
        contextface.startElement("", "statusCode");
        contextface.endNamespaceDecls();
        contextface.endAttributes();
        try {
            contextface.text(_StatusCode.toString());
        } catch (java.lang.Exception e) {
            Util.handlePrintConversionException(this, e, contextface);
        }
        contextface.endElement();
        contextface.startElement("", "errorCode");
        contextface.endNamespaceDecls();
        contextface.endAttributes();
        try {
            contextface.text(_ErrorCode.toString());
        } catch (java.lang.Exception e) {
            Util.handlePrintConversionException(this, e, contextface);
        }
        contextface.endElement();
        contextface.startElement("", "details");
        contextface.childAsURIs(((JAXBObject) _Details));
        contextface.endNamespaceDecls();
        contextface.childAsAttributes(((JAXBObject) _Details));
        contextface.endAttributes();
        contextface.childAsElementBody(((JAXBObject) _Details));
        contextface.endElement();
    }

    public void serializeURIs(XMLSerializer context)
            throws SAXException {
    }

    public java.lang.Class getPrimaryInterface() {
        return (Status.class);
    }

    /**
     * A new REDocumentDeclaration is built on every call, but the grammar behind it is
     * deserialized only once.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }


    /**
     * States: 0 between elements; 1 inside statusCode or errorCode, 2 after its text; 3 inside
     * details before its content, 4 after it.
     */
    public static class Unmarshaller
        extends XmlSchema.generated.impl.runtime.AbstractUnmarshallingEventHandlerImpl
    {

        private final StatusImpl _impl;
        /**
         * Records whether statusCode or errorCode was entered, so that handleText knows which
         * field to fill and leaveElement knows which end tag to match.
         */
        private String mElement;

        public Unmarshaller(StatusImpl impl, UnmarshallingContext context) {
            super(context, "-----");
            _impl = impl;
        }

        public Object owner() {
            return _impl;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, org.xml.sax.Attributes __atts)
            throws SAXException
        {
            if (state == 0) {
                // Names are compared with ==, so this branch matches only when the parser passes
                // the same string objects as these literals. In state 0, either element may arrive
                // in any order or more than once, and a repeated element overwrites the earlier
                // value. For example, with <statusCode>OK</statusCode>, enter sets state 1, text
                // sets the field and state 2, and leave returns to state 0.
                if ((("statusCode" == ___local)||("errorCode" == ___local))&&("" == ___uri)) {
                    context.pushAttributes(__atts, true);
                    mElement = ___local;
                    state = 1;
                    return ;
                }
                if (("details" == ___local)&&("" == ___uri)) {
                    context.pushAttributes(__atts, true);
                    state = 3;
                    return ;
                }
                // Any other element in state 0 ends this object, and the parent handler takes the
                // event.
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
            // In states 1 to 4, element starts are passed to the base class.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case 0:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                case 2:
                    // The end tag must be the element recorded in mElement. Otherwise the event
                    // falls through to the base class.
                    if ((___local == mElement)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 0;
                        return ;
                    }
                    break;
                case 4:
                    if (("details" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 0;
                        return ;
                    }
                    break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void handleText(String value)
            throws SAXException
        {
            try {
                // States 2 and 4 have no case here, so text that arrives after a value is ignored.
                switch (state) {
                    case 1:
                        try {
                            if ("statusCode" == mElement) {
                                // Whitespace is collapsed before fromValue, so "  OK  " is looked
                                // up as "OK".
                                _impl._StatusCode = StatusCode.fromValue(com.sun.xml.bind.WhiteSpaceProcessor.collapse(value));
                            } else {
                                _impl._ErrorCode = ErrorCode.fromValue(com.sun.xml.bind.WhiteSpaceProcessor.collapse(value));
                            }
                        } catch (Exception e) {
                            // A failed conversion still advances to state 2, so the end tag is
                            // matched and the field keeps its previous value.
                            handleParseConversionException(e);
                        }
                        state = 2;
                        return ;
                    case 3:
                        // 4 is given as the state to take once the child's content ends, which is
                        // the state leaveElement expects before it accepts the details end tag.
                        _impl._Details = ((ErrorDetailsImpl) spawnChildFromText(ErrorDetailsImpl.class, 4, value));
                        return ;
                    case 0:
                        revertToParentFromText(value);
                        return ;
                }
            } catch (RuntimeException e) {
                // A RuntimeException from any case, such as a failed cast of the spawned child, is
                // reported together with the text that caused it.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
