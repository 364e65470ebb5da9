package XmlSchema.generated.impl.runtime;

import javax.xml.bind.ValidationEvent;

import org.xml.sax.SAXException;

import com.sun.xml.bind.JAXBObject;

/**
 * Receives a bound object's content as it writes itself. An element is written as
 * startElement, the namespace declarations up to endNamespaceDecls, the attributes
 * (startAttribute, text, endAttribute) up to endAttributes, the body, then endElement.
 */
public interface XMLSerializer
{
    /** Reports a problem; throws if the event handler does not let marshalling go on. */
    void reportError(ValidationEvent event) throws SAXException;

    /**
     * Opens an element. Namespace declarations and attributes may follow until endAttributes.
     */
    void startElement(String uri, String local) throws SAXException;

    void endNamespaceDecls() throws SAXException;

    void endAttributes() throws SAXException;

    void endElement() throws SAXException;

    /** Text of the current attribute or element; consecutive texts are separated by a space. */
    void text(String text) throws SAXException;

    void startAttribute(String uri, String local) throws SAXException;

    void endAttribute() throws SAXException;

    /**
     * Lets a child object write its URIs, attributes or body at this point in the order.
     */
    void childAsURIs(JAXBObject child) throws SAXException;

    void childAsAttributes(JAXBObject child) throws SAXException;

    void childAsElementBody(JAXBObject child) throws SAXException;
}
