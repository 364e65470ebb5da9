package XmlSchema.generated.impl.runtime;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Receives the unmarshalling events of the part of a document that one object binds.
 * Attribute values come as enterAttribute, text, leaveAttribute.
 */
public interface UnmarshallingEventHandler
{
    /** @return The object being filled. */
    Object owner();

    /**
     * Called for each element start while this handler is current.
     */
    void enterElement(String uri, String local, String qname, Attributes atts) throws SAXException;

    void leaveElement(String uri, String local, String qname) throws SAXException;

    void enterAttribute(String uri, String local, String qname) throws SAXException;

    void leaveAttribute(String uri, String local, String qname) throws SAXException;

    /**
     * Character data of the current element or attribute.
     */
    void text(String text) throws SAXException;

    /** A child handler has finished; go on in the given state. */
    void leaveChild(int nextState) throws SAXException;
}
