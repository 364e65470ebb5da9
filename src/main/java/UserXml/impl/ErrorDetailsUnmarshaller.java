/*
 * Fills an ErrorDetailsImpl from SAX events through a small state machine held in the inherited
 * state field. State 0 takes authFailureType from the context's attribute list, and states 1 and 2
 * take it when it arrives as separate attribute events. State 3 stores the next text as the value
 * and moves to 4. In state 4 each event is handed back to the parent handler.
 */
package UserXml.impl;

import XmlSchema.generated.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ErrorDetailsUnmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    public ErrorDetailsUnmarshaller(ErrorDetailsImpl impl, UnmarshallingContext context) {
        super(context, "-----");
        this.impl = impl;
    }

    /**
     * Lets a caller resume partway through the machine. For example, passing start 3 skips
     * attribute handling, so the first text is stored straight into the value.
     */
    public ErrorDetailsUnmarshaller(ErrorDetailsImpl impl, UnmarshallingContext context, int start) {
        this(impl, context);
        state = start;
    }

    /**
     * The object being filled. Only eatText0 and eatText1 write its two fields.
     */
    public final ErrorDetailsImpl impl;

    /**
     * Returns the object being unmarshalled.
     */
    @Override
    public Object owner() {
        return impl;
    }

    @Override
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        int idx0;
        while (true) {
            // Events that match no case break out of the loop and go to the superclass, which
            // deals with anything unexpected in the current state.
            switch (state) {
                case  0 :
                    // A non-negative index means the attribute is present. eatAttribute consumes
                    // it, so it is not read again.
                    idx0 = context.getAttribute("", "authFailureType");
                    if (idx0 >= 0) {
                        eatText0(context.eatAttribute(idx0));
                        state = 3;
                        continue;
                    }
                    state = 3;
                    continue;
                case  4 :
                    // State 4 means the text has been read, so the event belongs to the enclosing
                    // handler.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return;
            }
            break;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    private void eatText0(final String value)
        throws SAXException
    {
        try {
            // Writes the field directly, bypassing setAuthFailureType. Failures go to
            // handleParseConversionException.
            impl._AuthFailureType = value;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    @Override
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int idx1;
        while (true) {
            switch (state) {
                case  0 :
                    idx1 = context.getAttribute("", "authFailureType");
                    if (idx1 >= 0) {
                        eatText0(context.eatAttribute(idx1));
                        state = 3;
                        continue;
                    }
                    state = 3;
                    continue;
                case  4 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return;
            }
            break;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    @Override
    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        while (true) {
            switch (state) {
                case  0 :
                    // A matching attribute moves to state 1, so the next text becomes its value.
                    // Any other attribute drops to state 3, which has no case here, so the event
                    // ends up in the superclass.
                    if (("authFailureType" == ___local)&&("" == ___uri)) {
                        state = 1;
                        return;
                    }
                    state = 3;
                    continue;
                case  4 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return;
            }
            break;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }

    @Override
    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int idx2;
        while (true) {
            switch (state) {
                case  0 :
                    idx2 = context.getAttribute("", "authFailureType");
                    if (idx2 >= 0) {
                        eatText0(context.eatAttribute(idx2));
                        state = 3;
                        continue;
                    }
                    state = 3;
                    continue;
                case  2 :
                    // The end of authFailureType completes the attribute and moves on to reading
                    // the value. Any other attribute ending in state 2 breaks to the superclass.
                    if (("authFailureType" == ___local)&&("" == ___uri)) {
                        state = 3;
                        return;
                    }
                    break;
                case  4 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return;
            }
            break;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    @Override
    public void handleText(final String value)
        throws SAXException
    {
        int idx3;
        try {
            while (true) {
                switch (state) {
                    // Example: for an element with authFailureType "a" and text "b", state 0
                    // consumes "a", continues into state 3, stores "b" as the value, and ends in
                    // state 4.
                    case  0 :
                        idx3 = context.getAttribute("", "authFailureType");
                        if (idx3 >= 0) {
                            eatText0(context.eatAttribute(idx3));
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    // The text is the attribute's value. State 2 then waits for leaveAttribute.
                    case  1 :
                        eatText0(value);
                        state = 2;
                        return;
                    case  3 :
                        // This is the only path that reaches state 4, after which events revert to
                        // the parent.
                        eatText1(value);
                        state = 4;
                        return;
                    case  4 :
                        revertToParentFromText(value);
                        return;
                }
                break;
            }
        } catch (RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

    private void eatText1(final String value)
        throws SAXException
    {
        try {
            // Writes the element text straight into the field, bypassing setValue.
            impl._Value = value;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

}
