/*
 * Holds an element's text value and its optional authFailureType attribute as two public strings,
 * and connects them to the binding runtime. createUnmarshaller gives this object to an
 * ErrorDetailsUnmarshaller, which fills both fields from SAX events by assigning them directly
 * rather than through the setters. The serialize methods write the fields back out, and
 * createRawValidator builds a validator from a cached grammar.
 */
package UserXml.impl;

import UserXml.ErrorDetails;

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

public class ErrorDetailsImpl implements ErrorDetails, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * Text content of the element. The serializers write it as body text, and the unmarshaller's
     * eatText1 assigns it.
     */
    public String _Value;
    /**
     * A null value means the attribute is absent, and serializeAttributes then writes nothing for
     * it.
     */
    public String _AuthFailureType;
    /**
     * Refers to the JAXBVersion class, which holds the runtime version string.
     */
    public final static Class version = JAXBVersion.class;
    /**
     * Static, so all instances share it. It is built on the first createRawValidator call and
     * reused by every later call.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return ErrorDetails.class;
    }

    @Override
    public Class getPrimaryInterface() {
        return PRIMARY_INTERFACE_CLASS();
    }

    @Override
    public String getValue() {
        return _Value;
    }

    @Override
    public void setValue(String value) {
        _Value = value;
    }

    @Override
    public String getAuthFailureType() {
        return _AuthFailureType;
    }

    @Override
    public void setAuthFailureType(String value) {
        _AuthFailureType = value;
    }

    /**
     * Creates a SAX handler that unmarshalls this object.
     */
    @Override
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new ErrorDetailsUnmarshaller(this, context);
    }

    /**
     * Serializes body information to a SAX stream.
     */
    @Override
    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        try {
            // A conversion failure goes to Util.handlePrintConversionException instead of leaving
            // this method as a raw exception.
            context.text(_Value);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
    }

    /**
     * Serializes all attributes to a SAX stream.
     */
    @Override
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        // the attribute is optional and only written when set
        if (_AuthFailureType!= null) {
            context.startAttribute("", "authFailureType");
            try {
                context.text(_AuthFailureType);
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
    }

    /**
     * Serializes body information to a SAX stream.
     */
    @Override
    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        try {
            context.text(_Value);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
    }

    /**
     * Nothing to declare here: the attribute is written with the empty namespace and the body is
     * plain text.
     */
    @Override
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Creates a fresh validator context.
     */
    @Override
    public DocumentDeclaration createRawValidator() {
        // The grammar is deserialized only while the cache is null. Each call still wraps it in a
        // new REDocumentDeclaration, so every caller gets a fresh validator over the shared
        // grammar.
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize((("") + ""));
        }
        return new REDocumentDeclaration(schemaFragment);
    }

}
