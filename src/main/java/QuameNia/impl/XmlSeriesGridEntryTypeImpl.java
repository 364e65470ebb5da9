/*
 * Holds one series grid entry and writes it out as four child elements. The int and boolean fields
 * carry has_ flags, while the name counts as set when non-null. Reading XML into it is done by a
 * separate handler class, which createUnmarshaller returns.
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
 * One grid position: the series match it shows, its view description and study, and whether it may stay empty.
 */
public class XmlSeriesGridEntryTypeImpl
    implements QuameNia.XmlSeriesGridEntryType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Written even when null, as an empty SeriesMatchName element.
     */
    public String _SeriesMatchName;
    /**
     * Unsetting keeps the number and clears only has_SeriesViewDescriptionIndex. The same holds
     * for StudyIndex and Optional.
     */
    public int _SeriesViewDescriptionIndex;
    public boolean has_SeriesViewDescriptionIndex;
    public int _StudyIndex;
    public boolean has_StudyIndex;
    public boolean _Optional;
    public boolean has_Optional;
    public final static java.lang.Class version = (QuameNia.impl.JAXBVersion.class);

    public String getSeriesMatchName() {
        return _SeriesMatchName;
    }

    public void setSeriesMatchName(String value) {
        _SeriesMatchName = value;
    }

    public boolean isSetSeriesMatchName() {
        return (_SeriesMatchName!= null);
    }

    public void unsetSeriesMatchName() {
        _SeriesMatchName = null;
    }

    public int getSeriesViewDescriptionIndex() {
        return _SeriesViewDescriptionIndex;
    }

    public void setSeriesViewDescriptionIndex(int value) {
        _SeriesViewDescriptionIndex = value;
        has_SeriesViewDescriptionIndex = true;
    }

    public boolean isSetSeriesViewDescriptionIndex() {
        return has_SeriesViewDescriptionIndex;
    }

    public void unsetSeriesViewDescriptionIndex() {
        has_SeriesViewDescriptionIndex = false;
    }

    public int getStudyIndex() {
        return _StudyIndex;
    }

    public void setStudyIndex(int value) {
        _StudyIndex = value;
        has_StudyIndex = true;
    }

    public boolean isSetStudyIndex() {
        return has_StudyIndex;
    }

    public void unsetStudyIndex() {
        has_StudyIndex = false;
    }

    public boolean isOptional() {
        return _Optional;
    }

    public void setOptional(boolean value) {
        _Optional = value;
        has_Optional = true;
    }

    public boolean isSetOptional() {
        return has_Optional;
    }

    public void unsetOptional() {
        has_Optional = false;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        // Each call gives a new handler bound to this object.
        return new XmlSeriesGridEntryTypeImplUnmarshaller(this, context);
    }

    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        // All four elements are always written, in fixed order, whatever the has_ flags and null
        // state. A null name gives empty text, and an unset index writes its stored number: 0 if
        // it was never set, otherwise its last value.
        context.startElement("", "SeriesMatchName");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_SeriesMatchName == null ? "" : _SeriesMatchName);
        } catch (Exception e) {
            // A print failure is reported through Util, and the element is still ended, keeping
            // start and end tags balanced.
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "SeriesViewDescriptionIndex");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(DatatypeConverter.printInt(_SeriesViewDescriptionIndex));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "StudyIndex");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(DatatypeConverter.printInt(_StudyIndex));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "Optional");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // An unset Optional is not omitted. It is written as its stored value: false if never
            // set, otherwise the last value given.
            context.text(DatatypeConverter.printBoolean(_Optional));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Nothing is written as attributes, since every field is an element.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        // Gives the same four elements as the element body.
        serializeElementBody(context);
    }

    /**
     * No namespace declarations are needed, because every element here uses the empty namespace.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return (QuameNia.XmlSeriesGridEntryType.class);
    }

    /** No schema fragment is held for this type, so it cannot be validated on its own. */
    public DocumentDeclaration createRawValidator() {
        throw new UnsupportedOperationException("No schema fragment for " + getPrimaryInterface().getName());
    }

}
