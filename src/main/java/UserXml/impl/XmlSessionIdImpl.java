/*
 * Holds an XML element's text value plus two optional attributes, timeout and
 * unifiedSessionManagement, and writes them out through an XMLSerializer. The attribute setters
 * also raise a presence flag, and serializeAttributes writes an attribute only when its flag is
 * set. A 0 timeout or false flag that was never set is therefore left out. Reading is handed to a
 * separate unmarshaller built around this instance. Validation deserializes a schema fragment once
 * and keeps it in a static field shared by every instance.
 */
package UserXml.impl;

public class XmlSessionIdImpl
    implements UserXml.XmlSessionId, com.sun.xml.bind.JAXBObject,  XmlSchema.generated.impl.runtime.UnmarshallableObject, XmlSchema.generated.impl.runtime.XMLSerializable, XmlSchema.generated.impl.runtime.ValidatableObject
{

    public java.lang.String _Value;
    /**
     * True only once setTimeout has run; _Timeout alone cannot show absence because it defaults to
     * 0.
     */
    public boolean has_Timeout;
    public int _Timeout;
    public boolean has_UnifiedSessionManagement;
    public boolean _UnifiedSessionManagement;
    public final static java.lang.Class version = (JAXBVersion.class);
    private static com.sun.msv.grammar.Grammar schemaFragment;

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (UserXml.XmlSessionId.class);
    }

    public java.lang.String getValue() {
        return _Value;
    }

    public void setValue(java.lang.String value) {
        _Value = value;
    }

    public int getTimeout() {
        return _Timeout;
    }

    /**
     * Setting any value, 0 included, marks the timeout as present so it will be serialized.
     */
    public void setTimeout(int value) {
        _Timeout = value;
        has_Timeout = true;
    }

    public boolean isUnifiedSessionManagement() {
        return _UnifiedSessionManagement;
    }

    public void setUnifiedSessionManagement(boolean value) {
        _UnifiedSessionManagement = value;
        has_UnifiedSessionManagement = true;
    }

    public XmlSchema.generated.impl.runtime.UnmarshallingEventHandler createUnmarshaller(XmlSchema.generated.impl.runtime.UnmarshallingContext context) {
        // The unmarshaller is given this instance and the context, so parsing is tied to this
        // object.
        return new XmlSessionIdImplUnmarshaller(this, context);
    }

    public void serializeElementBody(XmlSchema.generated.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException {
        try {
            // Any exception while writing the text is passed to
            // Util.handlePrintConversionException with this object and the context.
            context.text(_Value);
        } catch (java.lang.Exception e) {
            XmlSchema.generated.impl.runtime.Util.handlePrintConversionException(this, e, context);
        }
    }

    public void serializeAttributes(XmlSchema.generated.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException {
        // unifiedSessionManagement is written before timeout, and both use the empty namespace
        // URI.
        if (has_UnifiedSessionManagement) {
            context.startAttribute("", "unifiedSessionManagement");
            try {
                context.text(javax.xml.bind.DatatypeConverter.printBoolean(_UnifiedSessionManagement));
            } catch (java.lang.Exception e) {
                XmlSchema.generated.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (has_Timeout) {
            context.startAttribute("", "timeout");
            try {
                context.text(javax.xml.bind.DatatypeConverter.printInt(_Timeout));
            } catch (java.lang.Exception e) {
                XmlSchema.generated.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
    }

    public void serializeAttributeBody(XmlSchema.generated.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException {
        try {
            // Writes the same text as serializeElementBody.
            context.text(_Value);
        } catch (java.lang.Exception e) {
            XmlSchema.generated.impl.runtime.Util.handlePrintConversionException(this, e, context);
        }
    }

    public void serializeURIs(XmlSchema.generated.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException {
    }

    public java.lang.Class getPrimaryInterface() {
        return (UserXml.XmlSessionId.class);
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The fragment is built on the first call and reused afterwards, but each call still
        // returns a new REDocumentDeclaration.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize(
                ""
            );
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

}
