package GartaTro.impl;

import XmlSchema.generated.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;

import com.sun.xml.bind.WhiteSpaceProcessor;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Unmarshaller for a type whose content is attributes and elements holding text, in any order.
 * States: 0 start, where the attributes are read; 1 between elements; 2 inside a text element;
 * 3 after its text. An event that is none of the type's hands control back to the parent.
 */
abstract class TextElementsUnmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{
    /**
     * Local name of the text element now open. It is set on entry and must match on leave.
     */
    private String mElement;

    TextElementsUnmarshaller(UnmarshallingContext context) {
        super(context, "----");
    }

    /** Reads the type's attributes from the element's pushed attributes. */
    protected abstract void eatAttributes() throws SAXException;

    /** @return True if the element is one of the type's text elements. */
    protected abstract boolean isTextElement(String local);

    /** Stores the text of the element as it arrives; a value that does not convert throws. */
    protected abstract void eatText(String local, String value) throws Exception;

    /**
     * Runs on the first event of any kind, so the attributes are read once, before any content.
     */
    private void start() throws SAXException {
        if (state == 0) {
            eatAttributes();
            state = 1;
        }
    }

    /** Reads an attribute's value if the element has it; null if not. */
    protected String eatAttribute(String local) throws SAXException {
        // Consumes the attribute so it is not seen again. Whitespace is collapsed, so " a  b "
        // reads as "a b".
        int idx = context.getAttribute("", local);
        return idx >= 0 ? WhiteSpaceProcessor.collapse(context.eatAttribute(idx)) : null;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        start();
        if (state == 1 && "" == ___uri && isTextElement(___local)) {
            context.pushAttributes(__atts, true);
            mElement = ___local;
            state = 2;
            return ;
        }
        if (state == 1) {
            revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
            return ;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        start();
        // State 2 means the element was empty. No text arrived, so eatText is never called for it.
        if ((state == 2 || state == 3) && "" == ___uri && ___local.equals(mElement)) {
            context.popAttributes();
            state = 1;
            return ;
        }
        // An end tag in state 1 belongs to the enclosing element.
        if (state == 1) {
            revertToParentFromLeaveElement(___uri, ___local, ___qname);
            return ;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        start();
        // Attribute events between elements belong to the parent.
        if (state == 1) {
            revertToParentFromEnterAttribute(___uri, ___local, ___qname);
            return ;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        start();
        if (state == 1) {
            revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
            return ;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    public void handleText(String value)
        throws SAXException
    {
        try {
            start();
            if (state == 2) {
                try {
                    // Only the first text event of an element reaches eatText. Later text in state
                    // 3 is ignored here.
                    eatText(mElement, value);
                } catch (Exception e) {
                    handleParseConversionException(e);
                }
                // Moves on even after a conversion error, so the end tag still matches.
                state = 3;
                return ;
            }
            if (state == 1) {
                revertToParentFromText(value);
            }
        } catch (RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }
}
