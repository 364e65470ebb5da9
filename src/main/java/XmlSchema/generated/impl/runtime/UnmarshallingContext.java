package XmlSchema.generated.impl.runtime;

import javax.xml.bind.ValidationEvent;

import org.relaxng.datatype.ValidationContext;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * The state of one unmarshalling: the stack of event handlers and the stack of the attributes
 * of the elements being read. As a ValidationContext it resolves the prefixes of the document
 * for datatypes such as QName.
 */
public interface UnmarshallingContext extends ValidationContext
{
    /** Makes the handler current; when it is popped, its parent goes on in the given state. */
    void pushContentHandler(UnmarshallingEventHandler handler, int memento);

    /** Ends the current handler; its parent becomes current and is told to leave the child. */
    void popContentHandler() throws SAXException;

    /**
     * The handler that receives the next events.
     */
    UnmarshallingEventHandler getCurrentHandler();

    /**
     * Keeps the attributes of the element being entered.
     * @param collectText collect the element's text and hand it to the handler
     */
    void pushAttributes(Attributes atts, boolean collectText);

    /**
     * Drops the attributes kept for the element being left. Calls must pair with pushAttributes.
     */
    void popAttributes();

    /** @return The index of the unconsumed attribute of the current element, or -1. */
    int getAttribute(String uri, String local);

    /** Consumes the attribute by sending it to the current handler as events. */
    void consumeAttribute(int index) throws SAXException;

    /** Consumes the attribute and returns its value. */
    String eatAttribute(int index) throws SAXException;

    /** Reports a problem; throws if unmarshalling cannot or may not go on. */
    void handleEvent(ValidationEvent event, boolean canRecover) throws SAXException;

    /**
     * The position in the document, used to locate reported problems.
     */
    Locator getLocator();
}
