/*
 * SAX handler that drives the generated unmarshallers and also serves as their
 * UnmarshallingContext. The first element picks the root handler from the grammar. After that,
 * every element, end tag and piece of collected text goes to the handler on top of the stack.
 * Handlers push and pop children, attribute frames and text collection through the context
 * methods. At document end the root handler's owner becomes the result.
 */
package XmlSchema.generated.impl.runtime;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.UnmarshallerHandler;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.bind.helpers.ValidationEventImpl;
import javax.xml.bind.helpers.ValidationEventLocatorImpl;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.NamespaceSupport;

/**
 * Turns the SAX events of a document into unmarshalling events for the bound objects. Names
 * are interned, since the generated code compares them with ==.
 */
public class SAXUnmarshallerHandlerImpl extends DefaultHandler implements UnmarshallerHandler, UnmarshallingContext
{
    /** The attributes of an element being read. */
    private static class AttributesFrame
    {
        /**
         * SAX attributes are only valid during the callback, so a copy is kept; consumed marks
         * each index already taken by a handler.
         */
        final AttributesImpl attributes;
        final boolean[] consumed;
        final boolean collectText;

        AttributesFrame(Attributes atts, boolean collectText)
        {
            attributes = new AttributesImpl(atts);
            consumed = new boolean[atts.getLength()];
            this.collectText = collectText;
        }
    }

    private final AbstractGrammarInfoImpl mGrammarInfo;
    private final ValidationEventHandler mEventHandler;
    /**
     * mHandlers and mMementos are parallel stacks: the memento at an index is the state handed to
     * the handler below when the handler at that index pops.
     */
    private final List<UnmarshallingEventHandler> mHandlers = new ArrayList<UnmarshallingEventHandler>();
    private final List<Integer> mMementos = new ArrayList<Integer>();
    private final List<AttributesFrame> mAttributes = new ArrayList<AttributesFrame>();
    private final StringBuilder mText = new StringBuilder();
    private final NamespaceSupport mNamespaces = new NamespaceSupport();
    private boolean mNamespaceContextPushed;
    private UnmarshallingEventHandler mRootHandler;
    private Locator mLocator;
    private Object mResult;

    public SAXUnmarshallerHandlerImpl(AbstractGrammarInfoImpl grammarInfo, ValidationEventHandler eventHandler)
    {
        mGrammarInfo = grammarInfo;
        mEventHandler = eventHandler;
    }

    public Object getResult() throws JAXBException
    {
        // Stays null unless endDocument ran with a root handler in place.
        if (mResult == null)
        {
            throw new UnmarshalException("The document held no bound root element");
        }
        return mResult;
    }

    @Override
    public void setDocumentLocator(Locator locator)
    {
        mLocator = locator;
    }

    public Locator getLocator()
    {
        return mLocator;
    }

    @Override
    public void startDocument()
    {
        // Clears state left by an earlier parse, so one instance can parse document after
        // document.
        mHandlers.clear();
        mMementos.clear();
        mAttributes.clear();
        mText.setLength(0);
        mRootHandler = null;
        mResult = null;
        mNamespaces.reset();
    }

    @Override
    public void startPrefixMapping(String prefix, String uri)
    {
        // SAX reports prefix mappings before the startElement of their element. The first mapping
        // therefore opens the element's namespace context, and the flag tells startElement not to
        // open a second one. For <a xmlns:p="u">, the context is pushed here, p is declared, and
        // startElement only clears the flag.
        if (!mNamespaceContextPushed)
        {
            mNamespaces.pushContext();
            mNamespaceContextPushed = true;
        }
        mNamespaces.declarePrefix(prefix, uri);
    }

    public String resolveNamespacePrefix(String prefix)
    {
        return mNamespaces.getURI(prefix);
    }

    public String getBaseUri()
    {
        return null;
    }

    public boolean isUnparsedEntity(String name)
    {
        return true;
    }

    public boolean isNotation(String name)
    {
        return true;
    }

    @Override
    public void endDocument()
    {
        if (mRootHandler != null)
        {
            mResult = mRootHandler.owner();
        }
    }

    @Override
    public void startElement(String uri, String local, String qname, Attributes atts) throws SAXException
    {
        uri = uri.intern();
        local = local.intern();
        // An element with no declarations gets its context here, so every element has one context
        // for endElement to pop.
        if (!mNamespaceContextPushed)
        {
            mNamespaces.pushContext();
        }
        mNamespaceContextPushed = false;
        // Text ahead of a child element goes out only if it is not white space, so indentation is
        // dropped.
        processText(true);
        if (mRootHandler == null)
        {
            mRootHandler = mGrammarInfo.createUnmarshaller(uri, local, this);
            if (mRootHandler == null)
            {
                // With canRecover false, handleEvent always throws, so a null root handler is
                // never pushed.
                handleEvent(new ValidationEventImpl(ValidationEvent.FATAL_ERROR, "Unexpected root element {" + uri + "}:" + local,
                    new ValidationEventLocatorImpl(mLocator)), false);
            }
            pushContentHandler(mRootHandler, 0);
        }
        getCurrentHandler().enterElement(uri, local, qname, atts);
    }

    @Override
    public void endElement(String uri, String local, String qname) throws SAXException
    {
        // At an end tag all collected text counts, so an empty collecting element such as <a></a>
        // hands "" to its handler.
        processText(false);
        getCurrentHandler().leaveElement(uri.intern(), local.intern(), qname);
        mNamespaces.popContext();
    }

    @Override
    public void characters(char[] ch, int start, int length)
    {
        // Text is kept only while the innermost attribute frame asks for it; any other character
        // data is dropped.
        if (isCollectingText())
        {
            mText.append(ch, start, length);
        }
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length)
    {
        characters(ch, start, length);
    }

    private boolean isCollectingText()
    {
        return !mAttributes.isEmpty() && mAttributes.get(mAttributes.size() - 1).collectText;
    }

    /**
     * Hands the collected text to the current handler. At the start of an element only text
     * that is not white space counts; at the end all of it, so an empty element gives "".
     */
    private void processText(boolean ignoreWhiteSpace) throws SAXException
    {
        // The buffer is cleared on every call, so text that was not delivered is not carried into
        // the next element.
        if (isCollectingText() && (!ignoreWhiteSpace || mText.toString().trim().length() > 0))
        {
            String text = mText.toString();
            mText.setLength(0);
            getCurrentHandler().text(text);
        }
        mText.setLength(0);
    }

    public void pushContentHandler(UnmarshallingEventHandler handler, int memento)
    {
        mHandlers.add(handler);
        mMementos.add(Integer.valueOf(memento));
    }

    public void popContentHandler() throws SAXException
    {
        // The memento goes to the handler now on top through leaveChild, restoring the state it
        // had when it pushed the child.
        mHandlers.remove(mHandlers.size() - 1);
        int memento = mMementos.remove(mMementos.size() - 1).intValue();
        getCurrentHandler().leaveChild(memento);
    }

    public UnmarshallingEventHandler getCurrentHandler()
    {
        return mHandlers.get(mHandlers.size() - 1);
    }

    public void pushAttributes(Attributes atts, boolean collectText)
    {
        mAttributes.add(new AttributesFrame(atts, collectText));
    }

    public void popAttributes()
    {
        mAttributes.remove(mAttributes.size() - 1);
    }

    private AttributesFrame currentAttributes()
    {
        return mAttributes.get(mAttributes.size() - 1);
    }

    public int getAttribute(String uri, String local)
    {
        // With no frame there are no attributes to match. Otherwise returns the first attribute
        // with that URI and local name that is not yet consumed, or -1, so one attribute is never
        // taken twice.
        if (mAttributes.isEmpty())
        {
            return -1;
        }
        AttributesFrame frame = currentAttributes();
        for (int i = 0; i < frame.attributes.getLength(); i++)
        {
            if (!frame.consumed[i] && frame.attributes.getURI(i).equals(uri) && frame.attributes.getLocalName(i).equals(local))
            {
                return i;
            }
        }
        return -1;
    }

    public void consumeAttribute(int index) throws SAXException
    {
        AttributesFrame frame = currentAttributes();
        // Marked consumed before the replay. The current handler then gets enterAttribute, text
        // and leaveAttribute, with names interned for the generated code's == compare.
        frame.consumed[index] = true;
        String uri = frame.attributes.getURI(index).intern();
        String local = frame.attributes.getLocalName(index).intern();
        String qname = frame.attributes.getQName(index);
        String value = frame.attributes.getValue(index);
        getCurrentHandler().enterAttribute(uri, local, qname);
        getCurrentHandler().text(value);
        getCurrentHandler().leaveAttribute(uri, local, qname);
    }

    public String eatAttribute(int index) throws SAXException
    {
        // Marks the attribute consumed and returns its raw value; no events are replayed.
        AttributesFrame frame = currentAttributes();
        frame.consumed[index] = true;
        return frame.attributes.getValue(index);
    }

    public void handleEvent(ValidationEvent event, boolean canRecover) throws SAXException
    {
        // Unmarshalling goes on only if the event is recoverable, an event handler is set and that
        // handler returns true. Otherwise the event's message and linked exception are thrown as
        // an UnmarshalException wrapped in a SAXException, so without an event handler every event
        // aborts.
        boolean goOn = mEventHandler != null && mEventHandler.handleEvent(event);
        if (!canRecover || !goOn)
        {
            throw new SAXException(new UnmarshalException(event.getMessage(), event.getLinkedException()));
        }
    }
}
