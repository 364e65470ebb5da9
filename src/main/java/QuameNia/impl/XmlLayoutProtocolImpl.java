/*
 * Binds the LayoutProtocol element, which has no namespace, to the layout-protocol type it
 * extends. It names the element, creates an unmarshaller for incoming XML, and writes the element
 * by wrapping the inherited namespace, attribute and body output in a start and end tag. It also
 * builds validators from a schema fragment kept in a static field.
 */
package QuameNia.impl;

public class XmlLayoutProtocolImpl extends QuameNia.impl.XmlLayoutProtocolTypeImpl implements QuameNia.XmlLayoutProtocol, com.sun.xml.bind.JAXBObject, com.sun.xml.bind.RIElement, XmlSchema.generated.impl.runtime.UnmarshallableObject, XmlSchema.generated.impl.runtime.XMLSerializable, XmlSchema.generated.impl.runtime.ValidatableObject
{

    public final static java.lang.Class version = (QuameNia.impl.JAXBVersion.class);
    private static com.sun.msv.grammar.Grammar schemaFragment;

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "LayoutProtocol";
    }

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (QuameNia.XmlLayoutProtocol.class);
    }

    /**
     * The returned handler gets this instance, so parse events fill this object in place.
     */
    public XmlSchema.generated.impl.runtime.UnmarshallingEventHandler createUnmarshaller(XmlSchema.generated.impl.runtime.UnmarshallingContext context) {
        return new QuameNia.impl.XmlLayoutProtocolImplUnmarshaller(this, context);
    }

    public void serializeElementBody(XmlSchema.generated.impl.runtime.XMLSerializer serializer)
        throws org.xml.sax.SAXException
    {
        // The serializer expects namespace declarations, then attributes, then content, each phase
        // closed by its end call before the next begins.
        serializer.startElement("", "LayoutProtocol");
        super.serializeURIs(serializer);
        serializer.endNamespaceDecls();
        super.serializeAttributes(serializer);
        serializer.endAttributes();
        super.serializeElementBody(serializer);
        serializer.endElement();
    }

    /**
     * Empty because the inherited attributes are already written inside serializeElementBody, so
     * an enclosing caller adds none.
     */
    public void serializeAttributes(XmlSchema.generated.impl.runtime.XMLSerializer serializer)
        throws org.xml.sax.SAXException
    {
    }

    /**
     * Writes the same complete element as serializeElementBody.
     */
    public void serializeAttributeBody(XmlSchema.generated.impl.runtime.XMLSerializer serializer)
        throws org.xml.sax.SAXException
    {
        serializer.startElement("", "LayoutProtocol");
        super.serializeURIs(serializer);
        serializer.endNamespaceDecls();
        super.serializeAttributes(serializer);
        serializer.endAttributes();
        super.serializeElementBody(serializer);
        serializer.endElement();
    }

    public void serializeURIs(XmlSchema.generated.impl.runtime.XMLSerializer serializer)
        throws org.xml.sax.SAXException
    {
    }

    public Class getPrimaryInterface() {
        return (QuameNia.XmlLayoutProtocol.class);
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The fragment is deserialized on the first call only and reused by every later validator.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

}
