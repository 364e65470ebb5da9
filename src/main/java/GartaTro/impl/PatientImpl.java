package GartaTro.impl;

import GartaTro.Patient;

import XmlSchema.generated.impl.runtime.UnmarshallingContext;
import XmlSchema.generated.impl.runtime.UnmarshallingEventHandler;
import XmlSchema.generated.impl.runtime.Util;
import XmlSchema.generated.impl.runtime.XMLSerializer;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;

import org.xml.sax.SAXException;

public class PatientImpl implements Patient, com.sun.xml.bind.JAXBObject, XmlSchema.generated.impl.runtime.UnmarshallableObject, XmlSchema.generated.impl.runtime.XMLSerializable, XmlSchema.generated.impl.runtime.ValidatableObject {

    public String _Name;
    public String _Id;
    public java.util.Calendar _BirthDate;
    public String _Sex;
    public final static java.lang.Class version = JAXBVersion.class;
    private static Grammar schemaFragment;

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return Patient.class;
    }

    /**
     * Gets the value of the name property. 
     * 
     * @return possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return _Name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this._Name = value;
    }

    /**
     * Gets the value of the id property. 
     * 
     * @return possible object is
     *     {@link String }
     *     
     */
    public String getId() {
        return _Id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value allowed object is
     *     {@link String }
     *     
     */
    public void setId(String value) {
        this._Id = value;
    }

    /**
     * Gets the value of the birthDate property. 
     * 
     * @return possible object is
     *     {@link java.util.Calendar }
     *     
     */
    public java.util.Calendar getBirthDate() {
        return _BirthDate;
    }

    /**
     * Sets the value of the birthDate property.
     * 
     * @param value allowed object is
     *     {@link java.util.Calendar }
     *     
     */
    public void setBirthDate(java.util.Calendar value) {
        this._BirthDate = value;
    }

    /**
     * Gets the value of the sex property. 
     * 
     * @return possible object is
     *     {@link String }
     *     
     */
    public String getSex() {
        return _Sex;
    }

    /**
     * Sets the value of the sex property.
     * 
     * @param value allowed object is
     *     {@link String }
     *     
     */
    public void setSex(String value) {
        this._Sex = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new PatientImplUnmarshaller(this, context);
    }

    public void serializeElementBody(XMLSerializer target)
        throws SAXException
    {

        target.startElement("", "name");
        target.endNamespaceDecls();
        target.endAttributes();
        try {
            target.text(((String) _Name));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, target);
        }
        target.endElement();

        target.startElement("", "");
        target.endNamespaceDecls();
        target.endAttributes();
        try {
            target.text(((String) _Sex));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, target);
        }
        target.endElement();

        target.startElement("", "birthDate");
        target.endNamespaceDecls();
        target.endAttributes();
        try {
            target.text(javax.xml.bind.DatatypeConverter.printDate(((java.util.Calendar) _BirthDate)));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, target);
        }
        target.endElement();

    }

    public void serializeAttributes(XMLSerializer target)
        throws SAXException
    {

        if (_Id!= null) {
            target.startAttribute("", "");
            try {
                target.text(((String) _Id));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, target);
            }
            target.endAttribute();
        }

    }

    public void serializeAttributeBody(XMLSerializer target)
        throws SAXException
    {

        target.startElement("", "name");
        target.endNamespaceDecls();
        target.endAttributes();
        try {
            target.text(((String) _Name));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, target);
        }
        target.endElement();

        target.startElement("", "");
        target.endNamespaceDecls();
        target.endAttributes();
        try {
            target.text(((String) _Sex));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, target);
        }
        target.endElement();

        target.startElement("", "birthDate");
        target.endNamespaceDecls();
        target.endAttributes();
        try {
            target.text(javax.xml.bind.DatatypeConverter.printDate(((java.util.Calendar) _BirthDate)));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, target);
        }
        target.endElement();

    }

    public void serializeURIs(XMLSerializer target)
        throws SAXException
    {

    }

    public java.lang.Class getPrimaryInterface() {
        return (Patient.class);
    }

    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

}
