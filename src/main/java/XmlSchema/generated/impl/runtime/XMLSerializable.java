package XmlSchema.generated.impl.runtime;

import org.xml.sax.SAXException;

/**
 * A bound object that can write itself to an {@link XMLSerializer}: first the namespace URIs
 * it uses, then its attributes, then its element body.
 */
public interface XMLSerializable
{
    void serializeElementBody(XMLSerializer serializer) throws SAXException;

    void serializeAttributes(XMLSerializer serializer) throws SAXException;

    /** Writes the object where it stands as an attribute's value. */
    void serializeAttributeBody(XMLSerializer serializer) throws SAXException;

    /**
     * Called before the other methods, so namespaces can be declared before attributes are
     * written.
     */
    void serializeURIs(XMLSerializer serializer) throws SAXException;
}
