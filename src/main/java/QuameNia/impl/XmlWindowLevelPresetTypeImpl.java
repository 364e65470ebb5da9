/*
 * Holds one window level preset (a name plus a keycode, width and centre) and converts it to and
 * from XML through the bound runtime. Each primitive value has a has_ flag that its setter raises
 * and its unset method lowers, while the name counts as set whenever it is non-null. Unmarshalling
 * is handed to a separate handler built around this instance. Serialization writes Name, Keycode,
 * Width and Centre as child elements in that fixed order, with no attributes or namespace URIs.
 * Validation builds a validator from a grammar kept in a static field.
 */
package QuameNia.impl;

import QuameNia.XmlWindowLevelPresetType;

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

import javax.xml.bind.DatatypeConverter;

import org.xml.sax.SAXException;

public class XmlWindowLevelPresetTypeImpl implements XmlWindowLevelPresetType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{
    /**
     * The only property whose presence is tracked by nullness rather than by a flag; isSetName and
     * unsetName both rely on that.
     */
    public String _Name;
    public int _Keycode;
    /**
     * An int cannot be null, so this flag records whether a value was assigned, separate from the
     * value itself; a stored 0 still counts as set.
     */
    public boolean has_Keycode;
    public double _Width;
    public boolean has_Width;
    public double _Centre;
    public boolean has_Centre;

    public final static Class version = (JAXBVersion.class);

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return (XmlWindowLevelPresetType.class);
    }

    public String getName() {
        return _Name;
    }

    public void setName( String value ) {
        _Name = value;
    }

    public boolean isSetName() {
        return (_Name!= null);
    }

    public void unsetName() {
        _Name = null;
    }

    public int getKeycode() {
        return _Keycode;
    }

    public void setKeycode( int value ) {
        _Keycode = value;
        has_Keycode = true;
    }

    public boolean isSetKeycode() {
        return has_Keycode;
    }

    /**
     * Only lowers the flag; _Keycode keeps its last value, so getKeycode still returns it
     * afterwards, and the same holds for unsetWidth and unsetCentre.
     */
    public void unsetKeycode() {
        has_Keycode = false;
    }

    public double getWidth() {
        return _Width;
    }

    public void setWidth( double value ) {
        _Width = value;
        has_Width = true;
    }

    public boolean isSetWidth() {
        return has_Width;
    }

    public void unsetWidth() {
        has_Width = false;
    }

    public double getCentre() {
        return _Centre;
    }

    public void setCentre( double value ) {
        _Centre = value;
        has_Centre = true;
    }

    public boolean isSetCentre() {
        return has_Centre;
    }

    public void unsetCentre() {
        has_Centre = false;
    }

    public UnmarshallingEventHandler createUnmarshaller( UnmarshallingContext context ) {
        // Each call returns a new handler that is given this object and the context.
        return new XmlWindowLevelPresetTypeImplUnmarshaller(this, context);
    }

    public void serializeElementBody( XMLSerializer context )
        throws SAXException
    {
        // Each child element follows the same start, end-namespace-declarations, end-attributes,
        // text, end sequence. The has_ flags are not checked, so an unset Keycode, Width or Centre
        // is still written with whatever its field holds, for example 0 for a keycode that was
        // never set.
        context.startElement("", "Name");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // A conversion failure is passed to Util.handlePrintConversionException with this
            // object and the context rather than being thrown from here directly.
            context.text(_Name);
        } catch (Exception e) {Util.handlePrintConversionException(this,e,context);}
        context.endElement();
        context.startElement("", "Keycode");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // DatatypeConverter turns the primitive into its XML Schema lexical form, as
            // printDouble does below for Width and Centre.
            context.text(DatatypeConverter.printInt(_Keycode));
        } catch (Exception e) {Util.handlePrintConversionException(this,e,context);}
        context.endElement();
        context.startElement("", "Width");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(DatatypeConverter.printDouble(_Width));
        } catch (Exception e) {Util.handlePrintConversionException(this,e,context);}
        context.endElement();
        context.startElement("", "Centre");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(DatatypeConverter.printDouble(_Centre));
        } catch (Exception e) {Util.handlePrintConversionException(this,e,context);}
        context.endElement();
    }

    /**
     * This type writes no attributes of its own.
     */
    public void serializeAttributes( XMLSerializer context )
        throws SAXException
    {    }

    /**
     * Writes the same four child elements, in the same order and with the same error handling, as
     * serializeElementBody.
     */
    public void serializeAttributeBody( XMLSerializer context )
        throws SAXException
    {
        context.startElement("", "Name");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_Name);
        } catch (Exception e) {Util.handlePrintConversionException(this,e,context);}
        context.endElement();
        context.startElement("", "Keycode");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(DatatypeConverter.printInt(_Keycode));
        } catch (Exception e) {Util.handlePrintConversionException(this,e,context);}
        context.endElement();
        context.startElement("", "Width");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(DatatypeConverter.printDouble(_Width));
        } catch (Exception e) {Util.handlePrintConversionException(this,e,context);}
        context.endElement();
        context.startElement("", "Centre");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(DatatypeConverter.printDouble(_Centre));
        } catch (Exception e) {Util.handlePrintConversionException(this,e,context);}
        context.endElement();
    }

    /**
     * Declares no namespace URIs; the elements above are all started with an empty namespace.
     */
    public void serializeURIs( XMLSerializer context )
        throws SAXException
    {    }

    /**
     * Gives the same interface class as the private PRIMARY_INTERFACE_CLASS helper.
     */
    public Class getPrimaryInterface() {
        return (XmlWindowLevelPresetType.class);
    }

    public DocumentDeclaration createRawValidator() {
        // The schema grammar is deserialized once and shared by all instances
        if( schemaFragment == null )
            schemaFragment = SchemaDeserializer.deserialize(
                "" );
        // Each call wraps the cached grammar in a new REDocumentDeclaration, so callers get
        // separate validator objects.
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Starts as null and is filled by the first call to createRawValidator.
     */
    private static Grammar schemaFragment;
}
