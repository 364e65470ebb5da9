/*
 * Holds a status record of three values (statusCode, errorCode, details) and converts it to and
 * from XML child elements. Serialization writes each non-null field as a text-only element in a
 * fixed order. Parsing goes through the inner Unmarshaller, which writes element text straight
 * into the enclosing instance's fields. The record has no attributes or namespace URIs, and it
 * cannot build a raw validator.
 */
package GartaTro.impl;

import GartaTro.ErrorCode;
import GartaTro.Status;
import GartaTro.StatusCode;

import XmlSchema.generated.impl.runtime.UnmarshallableObject;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;
import XmlSchema.generated.impl.runtime.UnmarshallingEventHandler;
import XmlSchema.generated.impl.runtime.ValidatableObject;
import XmlSchema.generated.impl.runtime.XMLSerializable;
import XmlSchema.generated.impl.runtime.XMLSerializer;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.WhiteSpaceProcessor;

import org.xml.sax.SAXException;

/**
 * The status of a report data request: the elements statusCode, errorCode and details.
 */
public class StatusImpl
    implements Status, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    public StatusCode _StatusCode;
    public ErrorCode _ErrorCode;
    public String _Details;
    public final static java.lang.Class version = (JAXBVersion.class);

    public StatusCode getStatusCode() {
        return _StatusCode;
    }

    public void setStatusCode(StatusCode value) {
        _StatusCode = value;
    }

    public ErrorCode getErrorCode() {
        return _ErrorCode;
    }

    public void setErrorCode(ErrorCode value) {
        _ErrorCode = value;
    }

    public String getDetails() {
        return _Details;
    }

    public void setDetails(String value) {
        _Details = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new StatusImpl.Unmarshaller(context);
    }

    private static void serializeTextElement(XMLSerializer context, String local, Object value)
        throws SAXException
    {
        // A null field produces no element at all, not an empty one, so a round trip keeps it
        // null.
        if (value!= null) {
            context.startElement("", local);
            // The element's namespace declarations and then its attributes are closed before any
            // text is written; the text call comes after both.
            context.endNamespaceDecls();
            context.endAttributes();
            context.text(value.toString());
            context.endElement();
        }
    }

    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        // These calls set the child element order in the output: statusCode, errorCode, then
        // details.
        serializeTextElement(context, "statusCode", _StatusCode);
        serializeTextElement(context, "errorCode", _ErrorCode);
        serializeTextElement(context, "details", _Details);
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        // Delegates to the element body, so this type's content comes out as the same child
        // elements.
        serializeElementBody(context);
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return (GartaTro.Status.class);
    }

    /** No schema fragment is held for this type, so it cannot be validated on its own. */
    public DocumentDeclaration createRawValidator() {
        throw new UnsupportedOperationException("No schema fragment for " + getPrimaryInterface().getName());
    }

    public class Unmarshaller
        extends TextElementsUnmarshaller
    {

        public Unmarshaller(UnmarshallingContext context) {
            super(context);
        }

        public Object owner() {
            return StatusImpl.this;
        }

        protected void eatAttributes() {
        }

        protected boolean isTextElement(String local) {
            // The names are compared by reference, not with equals, so a match needs the very same
            // String instance as these literals.
            return ("statusCode" == local)||("errorCode" == local)||("details" == local);
        }

        protected void eatText(String local, String value) {
            if ("statusCode" == local) {
                // Both codes are whitespace-collapsed before lookup: leading and trailing blanks
                // go and inner runs become one space.
                _StatusCode = StatusCode.fromValue(WhiteSpaceProcessor.collapse(value));
            } else if ("errorCode" == local) {
                _ErrorCode = ErrorCode.fromValue(WhiteSpaceProcessor.collapse(value));
            } else {
                // Details text is stored exactly as received, with no whitespace processing.
                _Details = value;
            }
        }

    }

}
