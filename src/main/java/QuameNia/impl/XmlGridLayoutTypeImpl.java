/*
 * A JAXB-style bound object for a grid layout. Each property keeps a value field and a has_ flag:
 * setters set both, and unset clears only the flag. Serialization writes the CompactLayout
 * attribute only when it is set. It always writes the NumberOfRows and NumberOfColumns elements
 * from their stored values, flags aside. Unmarshalling is handed to
 * XmlGridLayoutTypeImplUnmarshaller.
 */
package QuameNia.impl;

import XmlSchema.generated.impl.runtime.UnmarshallableObject;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;
import XmlSchema.generated.impl.runtime.UnmarshallingEventHandler;
import XmlSchema.generated.impl.runtime.Util;
import XmlSchema.generated.impl.runtime.ValidatableObject;
import XmlSchema.generated.impl.runtime.XMLSerializable;
import XmlSchema.generated.impl.runtime.XMLSerializer;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;

import javax.xml.bind.DatatypeConverter;

import org.xml.sax.SAXException;

/**
 * A grid of rows and columns: the CompactLayout attribute, then the NumberOfRows and NumberOfColumns elements.
 */
public class XmlGridLayoutTypeImpl
    implements QuameNia.XmlGridLayoutType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * The default value is false; has_CompactLayout tells an attribute set to false from an absent
     * one.
     */
    public boolean _CompactLayout;
    public boolean has_CompactLayout;
    public int _NumberOfRows;
    public boolean has_NumberOfRows;
    public int _NumberOfColumns;
    public boolean has_NumberOfColumns;
    public final static java.lang.Class version = (QuameNia.impl.JAXBVersion.class);

    public boolean isCompactLayout() {
        return _CompactLayout;
    }

    public void setCompactLayout(boolean value) {
        _CompactLayout = value;
        has_CompactLayout = true;
    }

    public boolean isSetCompactLayout() {
        return has_CompactLayout;
    }

    /**
     * Only the flag is cleared, so isCompactLayout still returns the last value set.
     */
    public void unsetCompactLayout() {
        has_CompactLayout = false;
    }

    public int getNumberOfRows() {
        return _NumberOfRows;
    }

    public void setNumberOfRows(int value) {
        _NumberOfRows = value;
        has_NumberOfRows = true;
    }

    public boolean isSetNumberOfRows() {
        return has_NumberOfRows;
    }

    public void unsetNumberOfRows() {
        has_NumberOfRows = false;
    }

    public int getNumberOfColumns() {
        return _NumberOfColumns;
    }

    public void setNumberOfColumns(int value) {
        _NumberOfColumns = value;
        has_NumberOfColumns = true;
    }

    public boolean isSetNumberOfColumns() {
        return has_NumberOfColumns;
    }

    public void unsetNumberOfColumns() {
        has_NumberOfColumns = false;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new XmlGridLayoutTypeImplUnmarshaller(this, context);
    }

    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        // The element is in the empty namespace. The startElement, endNamespaceDecls,
        // endAttributes, text and endElement calls follow the order XMLSerializer expects.
        context.startElement("", "NumberOfRows");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // The row count is printed as it stands, whether or not it was set, for example "0"
            // for a fresh object.
            context.text(DatatypeConverter.printInt(_NumberOfRows));
        } catch (Exception e) {
            // Conversion failures go to Util's handler instead of ending serialization here.
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "NumberOfColumns");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(DatatypeConverter.printInt(_NumberOfColumns));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        if (has_CompactLayout) {
            context.startAttribute("", "CompactLayout");
            try {
                context.text(DatatypeConverter.printBoolean(_CompactLayout));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
    }

    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        // The attribute body is the same rows and columns text as the element body.
        serializeElementBody(context);
    }

    /**
     * Everything is written in the empty namespace, so there are no URIs to declare.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return (QuameNia.XmlGridLayoutType.class);
    }

    /** No schema fragment is held for this type, so it cannot be validated on its own. */
    public DocumentDeclaration createRawValidator() {
        throw new UnsupportedOperationException("No schema fragment for " + getPrimaryInterface().getName());
    }

}
