/*
 * Base of the generated unmarshalling handlers: each handler is a state machine for one object,
 * and the context keeps a stack of handlers with a memento for each entry. A handler starts a
 * child by pushing the child's handler with the state it should resume in, then replaying the
 * current event to that child. A finished handler pops itself and replays the event to its parent;
 * the pop calls the parent's leaveChild with the memento, which restores the parent's state.
 * Unexpected elements and attributes are reported, then swallowed whole by a Discarder pushed on
 * the stack.
 */
package XmlSchema.generated.impl.runtime;

import javax.xml.bind.ValidationEvent;
import javax.xml.bind.helpers.ParseConversionEventImpl;
import javax.xml.bind.helpers.ValidationEventImpl;
import javax.xml.bind.helpers.ValidationEventLocatorImpl;

import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The base of the generated unmarshallers: a state machine over the events of one object's
 * part of the document. Events a state does not expect are reported; an unexpected element is
 * then skipped whole.
 */
public abstract class AbstractUnmarshallingEventHandlerImpl implements UnmarshallingEventHandler
{
    /**
     * Holds the handler stack, attribute frames and error reporting shared by all handlers of one
     * unmarshal.
     */
    protected final UnmarshallingContext context;

    /** One character a state; kept as the generated code gives it. */
    private final String mStateTextTypes;

    /** The current state of the machine. */
    public int state;

    /**
     * stateTextTypes is indexed by state, so it must be longer than the highest state number.
     */
    public AbstractUnmarshallingEventHandlerImpl(UnmarshallingContext context, String stateTextTypes)
    {
        this.context = context;
        mStateTextTypes = stateTextTypes;
    }

    /**
     * Reports a recoverable error. If the event handler lets unmarshalling go on, a Discarder
     * takes the rest of the element; when it pops, leaveChild gets the current state back, so this
     * handler resumes unchanged.
     */
    public void enterElement(String uri, String local, String qname, Attributes atts) throws SAXException
    {
        reportError("Unexpected element {" + uri + "}:" + local, true);
        context.pushContentHandler(new Discarder(context), state);
    }

    public void leaveElement(String uri, String local, String qname) throws SAXException
    {
        reportError("Unexpected end of element {" + uri + "}:" + local, true);
    }

    public void enterAttribute(String uri, String local, String qname) throws SAXException
    {
        // As with elements, the Discarder counts the attribute as one level and pops when the
        // attribute ends.
        reportError("Unexpected attribute {" + uri + "}:" + local, true);
        context.pushContentHandler(new Discarder(context), state);
    }

    public void leaveAttribute(String uri, String local, String qname) throws SAXException
    {
        reportError("Unexpected end of attribute {" + uri + "}:" + local, true);
    }

    public final void text(String text) throws SAXException
    {
        StringTokenizer tokens = new StringTokenizer(text);
        // Only a list state ('+') with two or more tokens is split, so text "1 2 3" gives the
        // calls text("1"), text("2") and text("3"). Each call goes to the context's current
        // handler rather than to this one, because a token may spawn a child or pop this handler.
        // A single token, or any other state, passes the raw text with its white space to
        // handleText.
        if (mStateTextTypes.charAt(state) == '+' && tokens.countTokens() > 1)
        {
            // a list state takes its value token by token; the handler may change between tokens
            while (tokens.hasMoreTokens())
            {
                context.getCurrentHandler().text(tokens.nextToken());
            }
        }
        else
        {
            handleText(text);
        }
    }

    /** Text where none is expected is reported, unless it is white space. */
    protected void handleText(String text) throws SAXException
    {
        // White space alone, such as indentation between elements, is ignored.
        if (text.trim().length() > 0)
        {
            reportError("Unexpected text \"" + text + "\"", true);
        }
    }

    public void leaveChild(int nextState) throws SAXException
    {
        // Called by the context when a child handler pops, with the memento the child was pushed
        // with.
        state = nextState;
    }

    /** Makes a new object of the class, hands it the event, and returns it. */
    private UnmarshallingEventHandler spawnChild(Class clazz, int memento) throws SAXException
    {
        // clazz must implement UnmarshallableObject and have a public no-argument constructor; any
        // failure here becomes a SAXException naming the class. The new handler is pushed before
        // it gets an event, so it is already current while it handles that event.
        UnmarshallableObject child;
        try
        {
            child = (UnmarshallableObject) clazz.newInstance();
        }
        catch (Exception e)
        {
            throw new SAXException("Cannot create " + clazz.getName(), e);
        }
        UnmarshallingEventHandler handler = child.createUnmarshaller(context);
        context.pushContentHandler(handler, memento);
        return handler;
    }

    /**
     * Returns what the new handler reports as its owner, for the caller to store; this handler
     * resumes in state memento when the child pops.
     */
    protected final Object spawnChildFromEnterElement(Class clazz, int memento, String uri, String local, String qname, Attributes atts)
        throws SAXException
    {
        UnmarshallingEventHandler handler = spawnChild(clazz, memento);
        handler.enterElement(uri, local, qname, atts);
        return handler.owner();
    }

    protected final Object spawnChildFromLeaveElement(Class clazz, int memento, String uri, String local, String qname)
        throws SAXException
    {
        UnmarshallingEventHandler handler = spawnChild(clazz, memento);
        handler.leaveElement(uri, local, qname);
        return handler.owner();
    }

    protected final Object spawnChildFromEnterAttribute(Class clazz, int memento, String uri, String local, String qname)
        throws SAXException
    {
        UnmarshallingEventHandler handler = spawnChild(clazz, memento);
        handler.enterAttribute(uri, local, qname);
        return handler.owner();
    }

    protected final Object spawnChildFromLeaveAttribute(Class clazz, int memento, String uri, String local, String qname)
        throws SAXException
    {
        UnmarshallingEventHandler handler = spawnChild(clazz, memento);
        handler.leaveAttribute(uri, local, qname);
        return handler.owner();
    }

    protected final Object spawnChildFromText(Class clazz, int memento, String value) throws SAXException
    {
        UnmarshallingEventHandler handler = spawnChild(clazz, memento);
        handler.text(value);
        return handler.owner();
    }

    /** Hands the event to a handler for the same object, such as its base type's. */
    protected final void spawnHandlerFromEnterElement(UnmarshallingEventHandler handler, int memento, String uri, String local,
        String qname, Attributes atts) throws SAXException
    {
        // The handler is pushed over this one, so this one resumes in state memento when it pops.
        context.pushContentHandler(handler, memento);
        handler.enterElement(uri, local, qname, atts);
    }

    /** This handler is done: the parent takes over and gets the event. */
    protected final void revertToParentFromEnterElement(String uri, String local, String qname, Attributes atts)
        throws SAXException
    {
        // Popping first makes the parent current and restores its state through leaveChild; only
        // then does the parent get the event it must now handle.
        context.popContentHandler();
        context.getCurrentHandler().enterElement(uri, local, qname, atts);
    }

    protected final void revertToParentFromLeaveElement(String uri, String local, String qname) throws SAXException
    {
        context.popContentHandler();
        context.getCurrentHandler().leaveElement(uri, local, qname);
    }

    protected final void revertToParentFromEnterAttribute(String uri, String local, String qname) throws SAXException
    {
        context.popContentHandler();
        context.getCurrentHandler().enterAttribute(uri, local, qname);
    }

    protected final void revertToParentFromLeaveAttribute(String uri, String local, String qname) throws SAXException
    {
        context.popContentHandler();
        context.getCurrentHandler().leaveAttribute(uri, local, qname);
    }

    protected final void revertToParentFromText(String value) throws SAXException
    {
        context.popContentHandler();
        context.getCurrentHandler().text(value);
    }

    /** A text that could not be converted to the field's type. */
    protected void handleParseConversionException(Exception e) throws SAXException
    {
        // A SAXException is rethrown unwrapped. Any other exception becomes a recoverable
        // parse-conversion error.
        if (e instanceof SAXException)
        {
            throw (SAXException) e;
        }
        context.handleEvent(new ParseConversionEventImpl(ValidationEvent.ERROR, e.getMessage(),
            new ValidationEventLocatorImpl(context.getLocator()), e), true);
    }

    protected void handleUnexpectedTextException(String text, RuntimeException e) throws SAXException
    {
        context.handleEvent(new ValidationEventImpl(ValidationEvent.ERROR, "Unexpected text \"" + text + "\"",
            new ValidationEventLocatorImpl(context.getLocator()), e), true);
    }

    protected void reportError(String message, boolean canRecover) throws SAXException
    {
        // canRecover picks ERROR or FATAL_ERROR; the context throws when the error is not
        // recoverable or its event handler declines to go on.
        context.handleEvent(new ValidationEventImpl(canRecover ? ValidationEvent.ERROR : ValidationEvent.FATAL_ERROR,
            message, new ValidationEventLocatorImpl(context.getLocator())), canRecover);
    }

    /** Skips an element or attribute that was not expected, with all it holds. */
    private static class Discarder implements UnmarshallingEventHandler
    {
        private final UnmarshallingContext mContext;
        /**
         * Starts at 1 because the element or attribute that caused the push was already entered.
         * For <x><y/></x> the depth goes 1, 2, 1, 0, and the pop at 0 hands control back to the
         * handler below.
         */
        private int mDepth = 1;

        Discarder(UnmarshallingContext context)
        {
            mContext = context;
        }

        public Object owner()
        {
            return null;
        }

        public void enterElement(String uri, String local, String qname, Attributes atts)
        {
            mDepth++;
        }

        public void leaveElement(String uri, String local, String qname) throws SAXException
        {
            if (--mDepth == 0)
            {
                mContext.popContentHandler();
            }
        }

        public void enterAttribute(String uri, String local, String qname)
        {
            mDepth++;
        }

        public void leaveAttribute(String uri, String local, String qname) throws SAXException
        {
            // The end of an attribute closes one level, the same as the end of an element.
            leaveElement(uri, local, qname);
        }

        public void text(String text)
        {
        }

        public void leaveChild(int nextState)
        {
        }
    }
}
