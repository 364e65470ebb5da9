/*
 * Holds a window-level string as element text, plus an optional FallbackWindowLevel attribute,
 * with get, set, isSet and unset accessors where null means unset. Unmarshalling is handed to
 * XmlWindowLevelTypeImplUnmarshaller, which is given this instance to fill in. Serializing writes
 * the attribute through serializeAttributes and the text through serializeElementBody or
 * serializeAttributeBody. Validation builds a schema grammar once and shares it across instances
 * through a static field.
 */
package QuameNia.impl;

import QuameNia.XmlWindowLevelType;

import XmlSchema.generated.impl.runtime.UnmarshallableObject;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;
import XmlSchema.generated.impl.runtime.UnmarshallingEventHandler;
import XmlSchema.generated.impl.runtime.Util;
import XmlSchema.generated.impl.runtime.ValidatableObject;
import XmlSchema.generated.impl.runtime.XMLSerializable;
import XmlSchema.generated.impl.runtime.XMLSerializer;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;

import org.xml.sax.SAXException;

public class XmlWindowLevelTypeImpl
    implements XmlWindowLevelType, com.sun.xml.bind.JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Null means the attribute is absent, so serializeAttributes skips it.
     */
    public java.lang.String _FallbackWindowLevel;
    /**
     * Text content; an empty string still counts as set, because only null marks it unset.
     */
    public java.lang.String _Value;
    private static com.sun.msv.grammar.Grammar schemaFragment;
    public final static java.lang.Class version = (QuameNia.impl.JAXBVersion.class);

    private static final java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (QuameNia.XmlWindowLevelType.class);
    }

    @Override
    public java.lang.String getValue() {
        return _Value;
    }

    @Override
    public void setValue(java.lang.String value) {
        _Value = value;
    }

    @Override
    public boolean isSetValue() {
        return (_Value!= null);
    }

    @Override
    public void unsetValue() {
        _Value = null;
    }

    @Override
    public java.lang.String getFallbackWindowLevel() {
        return _FallbackWindowLevel;
    }

    @Override
    public void setFallbackWindowLevel(java.lang.String value) {
        _FallbackWindowLevel = value;
    }

    @Override
    public boolean isSetFallbackWindowLevel() {
        return(_FallbackWindowLevel!= null);
    }

    @Override
    public void unsetFallbackWindowLevel() {
        _FallbackWindowLevel = null;
    }

    @Override
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        // The unmarshaller is passed this object, so parsed data lands in these fields rather than
        // in a new instance.
        return new XmlWindowLevelTypeImplUnmarshaller(this, context);
    }

    @Override
    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        try {
            context.text(_Value);
        } catch (java.lang.Exception e) {
            // Conversion failures are routed to Util for reporting instead of escaping this method
            // as they are.
            Util.handlePrintConversionException(this, e, context);
        }
    }

    @Override
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        // Writes no attribute when unset, so a value that was absent stays absent after a round
        // trip.
        if (_FallbackWindowLevel!= null) {
            context.startAttribute("", "FallbackWindowLevel");
            try {
                context.text(_FallbackWindowLevel);
            } catch (java.lang.Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
    }

    @Override
    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        try {
            // Writes the same text as serializeElementBody, for when this type's value is used as
            // an attribute value.
            context.text(_Value);
        } catch (java.lang.Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
    }

    @Override
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    @Override
    public java.lang.Class getPrimaryInterface() {
        return (QuameNia.XmlWindowLevelType.class);
    }

    @Override
    public DocumentDeclaration createRawValidator() {
        // The grammar is deserialized only on the first call; later calls reuse it, and each call
        // returns a new declaration around the shared grammar.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((""));
        }
        return new REDocumentDeclaration(schemaFragment);
    }

}
