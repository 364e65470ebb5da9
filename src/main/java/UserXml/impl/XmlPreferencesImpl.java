/*
 * Holds a user's preferences (language, first page, two integer queries and a colour-image flag)
 * as a bound object that can be read from and written to XML. Reading is handed to a separate
 * unmarshaller handler that fills this instance's fields. Writing emits five unqualified child
 * elements in a fixed order: language, firstPage, query1, query2, colourImage. Validation builds a
 * declaration from one grammar that all instances share and that is loaded on first use.
 */
package UserXml.impl;

import UserXml.XmlPreferences;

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

public class XmlPreferencesImpl implements XmlPreferences,JAXBObject,UnmarshallableObject,XMLSerializable,ValidatableObject
{

    public String _FirstPage;
    /**
     * Set to true by setColourImage so callers can tell an assigned value from the default false;
     * nothing in this class clears it again.
     */
    public boolean has_ColourImage;
    public boolean _ColourImage;
    /**
     * Same role as has_ColourImage, for _Query2 and _Query1 respectively.
     */
    public boolean has_Query2;
    public int _Query2;
    public boolean has_Query1;
    public int _Query1;
    public String _Language;
    public final static Class version = JAXBVersion.class;

    /**
     * Returns the same interface that getPrimaryInterface reports.
     */
    private static final Class PRIMARY_INTERFACE_CLASS() {
        return UserXml.XmlPreferences.class;
    }

    public String getFirstPage() {
        return _FirstPage;
    }

    public void setFirstPage(String value) {
        _FirstPage = value;
    }

    public boolean isColourImage() {
        return _ColourImage;
    }

    public void setColourImage(boolean value) {
        has_ColourImage = true;
        _ColourImage = value;
    }

    public int getQuery2() {
        return _Query2;
    }

    public void setQuery2(int value) {
        has_Query2 = true;
        _Query2 = value;
    }

    public int getQuery1() {
        return _Query1;
    }

    public void setQuery1(int value) {
        has_Query1 = true;
        _Query1 = value;
    }

    public String getLanguage() {
        return _Language;
    }

    public void setLanguage(String value) {
        _Language = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        // A new handler is made on each call and bound to this instance, so values parsed under
        // the given context land in these fields.
        return new XmlPreferencesImplUnmarshaller(this, context);
    }

    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        // Each element follows the same order: open it, close namespace declarations, close
        // attributes, write text, close it. The serializer expects declarations and attributes to
        // be closed before any content. An empty namespace URI makes the element unqualified.
        context.startElement("", "language");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // Any exception from writing the value is passed to
            // Util.handlePrintConversionException along with this object and the context, rather
            // than being thrown directly here.
            context.text(_Language);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "firstPage");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_FirstPage);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "query1");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // printInt turns the int into its lexical form, for example 42 becomes "42".
            // has_Query1 is not checked, so a value that was never set is written as "0".
            context.text(javax.xml.bind.DatatypeConverter.printInt(_Query1));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "query2");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(javax.xml.bind.DatatypeConverter.printInt(_Query2));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "colourImage");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // printBoolean writes "true" or "false". A flag that was never set goes out as
            // "false".
            context.text(javax.xml.bind.DatatypeConverter.printBoolean(_ColourImage));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Empty because every field is written as a child element, never as an attribute.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Writes the same five elements, in the same order, as serializeElementBody.
     */
    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "language");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_Language);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "firstPage");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_FirstPage);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "query1");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(javax.xml.bind.DatatypeConverter.printInt(_Query1));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "query2");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(javax.xml.bind.DatatypeConverter.printInt(_Query2));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "colourImage");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(javax.xml.bind.DatatypeConverter.printBoolean(_ColourImage));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Empty because all elements are written with an empty namespace URI, so there are no
     * namespace URIs to declare.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface() {
        return (UserXml.XmlPreferences.class);
    }

    /**
     * Static, so all instances share one grammar. It stays null until the first call to
     * createRawValidator.
     */
    private static Grammar schemaFragment;

    public DocumentDeclaration createRawValidator() {
        // Loaded only on the first call. Later calls reuse the cached grammar.
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        // Each call returns a new declaration, but every declaration wraps the same shared
        // grammar.
        return new REDocumentDeclaration(schemaFragment);
    }

}
