/*
 * Holds one term as three strings: an attribute, an operator and a value. It writes them as three
 * child elements in a fixed order, each in the empty namespace and without attributes. Reading
 * goes through XmlTermTypeImplUnmarshaller, which expects the elements in the same order and fills
 * the public fields directly.
 */
package BridaRo.impl;

import BridaRo.XmlTermType;

import XmlSchema.generated.impl.runtime.UnmarshallableObject;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;
import XmlSchema.generated.impl.runtime.UnmarshallingEventHandler;
import XmlSchema.generated.impl.runtime.ValidatableObject;
import XmlSchema.generated.impl.runtime.XMLSerializable;
import XmlSchema.generated.impl.runtime.XMLSerializer;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;

import org.xml.sax.SAXException;

/**
 * Jaxb Object represents content BridaRo.XmlTermTypeImpl: the elements Attribute, Operator and
 * Value, in that order.
 */
public class XmlTermTypeImpl
    implements XmlTermType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * The fields are public and the unmarshaller sets them directly, so a getter returns whatever
     * was stored last, or null if nothing was. The isSet methods test only for null.
     */
    public String _Attribute;
    public String _Operator;
    public String _Value;
    public static final Class version = JAXBVersion.class;

    public String getAttribute() {
        return _Attribute;
    }

    public void setAttribute(String value) {
        _Attribute = value;
    }

    public boolean isSetAttribute() {
        return (_Attribute!= null);
    }

    public void unsetAttribute() {
        _Attribute = null;
    }

    public String getOperator() {
        return _Operator;
    }

    public void setOperator(String value) {
        _Operator = value;
    }

    public boolean isSetOperator() {
        return (_Operator!= null);
    }

    public void unsetOperator() {
        _Operator = null;
    }

    public String getValue() {
        return _Value;
    }

    public void setValue(String value) {
        _Value = value;
    }

    public boolean isSetValue() {
        return (_Value!= null);
    }

    public void unsetValue() {
        _Value = null;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new BridaRo.impl.XmlTermTypeImplUnmarshaller(this, context);
    }

    /**
     * Writes one element of the form <local>value</local>. The namespace and attribute phases are
     * closed at once, then the text and the end tag are written.
     */
    private static void serializeTextElement(XMLSerializer context, String local, String value)
        throws SAXException
    {
        context.startElement("", local);
        context.endNamespaceDecls();
        context.endAttributes();
        context.text(value);
        context.endElement();
    }

    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        // All three elements are written whatever their values, unlike the match type's Name,
        // which is skipped when null. The order must stay Attribute, Operator, Value, because the
        // unmarshaller accepts only that sequence.
        serializeTextElement(context, "Attribute", _Attribute);
        serializeTextElement(context, "Operator", _Operator);
        serializeTextElement(context, "Value", _Value);
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        // Writes the same three elements as the element body, because it delegates to
        // serializeElementBody.
        serializeElementBody(context);
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface() {
        return BridaRo.XmlTermType.class;
    }

    /** No schema fragment is held for this type, so it cannot be validated on its own. */
    public DocumentDeclaration createRawValidator() {
        throw new UnsupportedOperationException("No schema fragment for " + getPrimaryInterface().getName());
    }

}
