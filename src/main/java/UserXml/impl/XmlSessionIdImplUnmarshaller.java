/*
 * Fills an XmlSessionIdImpl from the events of one sessionId element: an optional
 * unifiedSessionManagement attribute, then an optional timeout attribute, then the element's text
 * as the id value. The field state keeps this order. State 0 looks for unifiedSessionManagement, 3
 * for timeout, 6 waits for the text, and 7 hands every event back to the parent. Each attribute
 * can arrive as its own enterAttribute, text and leaveAttribute events (states 1 to 2 and 4 to 5).
 * It can also still be pending in the context, where states 0 and 3 take it with getAttribute and
 * eatAttribute. Parsed values go straight into the target's public fields, and the has_ flags
 * record which attributes were read.
 */
package UserXml.impl;

import XmlSchema.generated.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;

import com.sun.xml.bind.WhiteSpaceProcessor;

import javax.xml.bind.DatatypeConverter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

@SuppressWarnings({"unchecked","rawtypes"})
public class XmlSessionIdImplUnmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{


    public XmlSessionIdImplUnmarshaller(XmlSessionIdImpl target, UnmarshallingContext context) {
        super(context, "--------");
        this.target = target;
    }

    // Starts in the given state instead of 0. A number outside 0 to 7 matches no case, so element
    // and attribute events go to the base class and text is ignored.
    public XmlSessionIdImplUnmarshaller(XmlSessionIdImpl target, UnmarshallingContext context, int startState) {
        this(target, context);
        state = startState;
    }

    public Object owner() {
        return target;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        // States 0 and 3 always end in continue, so one call can move 0 to 3 to 6 and pick up both
        // pending attributes on the way. Example: with only timeout="30" pending, eatText1 is
        // skipped, eatText0 receives "30", and state ends at 6. Whether or not the attribute was
        // present, the next state is the same, so both attributes are optional.
        LOOP:
        do {
            switch (state) {
                case  0 :
                    int idx_0 = context.getAttribute("", "unifiedSessionManagement");
                    if (idx_0 >= 0) {
                        eatText1(context.eatAttribute(idx_0));
                        state = 3;
                        continue LOOP;
                    }
                    state = 3;
                    continue LOOP;
                // Same pattern for timeout. When it is absent, eatText0 is not called and
                // has_Timeout is not set here.
                case  3 :
                    int idx_1 = context.getAttribute("", "timeout");
                    if (idx_1 >= 0) {
                        eatText0(context.eatAttribute(idx_1));
                        state = 6;
                        continue LOOP;
                    }
                    state = 6;
                    continue LOOP;
                case  7 :
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            // States 1, 2, 4, 5 and 6 have no element to accept, so a start tag is passed to the
            // base class.
            super.enterElement(___uri, ___local, ___qname, __atts);
            break;
        } while (true);
    }

    // Whitespace is collapsed before parsing, so " 30 " becomes "30", which sets _Timeout to 30
    // and then has_Timeout to true. If parsing throws, the exception goes to
    // handleParseConversionException, and has_Timeout is not set because the flag is assigned only
    // after a successful parse.
    private void eatText0(final String value)
        throws SAXException
    {
        try {
            target._Timeout = ((int) DatatypeConverter.parseInt(WhiteSpaceProcessor.collapse(value)));
            target.has_Timeout = true;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    // Same order as eatText0: collapse the whitespace, parse the value as an XML Schema boolean
    // ("true" gives true), then set the flag only on success.
    private void eatText1(final String value)
        throws SAXException
    {
        try {
            target._UnifiedSessionManagement = ((boolean) DatatypeConverter.parseBoolean(WhiteSpaceProcessor.collapse(value)));
            target.has_UnifiedSessionManagement = true;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    // States 0 and 3 run the same pending-attribute pickup as enterElement, so an element with no
    // content still records its attributes. The end tag then reaches the base class from state 6,
    // because only state 7 hands it to the parent.
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        LOOP:
        do {
            switch (state) {
                case  0 :
                    int idx_0 = context.getAttribute("", "unifiedSessionManagement");
                    if (idx_0 >= 0) {
                        eatText1(context.eatAttribute(idx_0));
                        state = 3;
                        continue LOOP;
                    }
                    state = 3;
                    continue LOOP;
                case  3 :
                    int idx_1 = context.getAttribute("", "timeout");
                    if (idx_1 >= 0) {
                        eatText0(context.eatAttribute(idx_1));
                        state = 6;
                        continue LOOP;
                    }
                    state = 6;
                    continue LOOP;
                case  7 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
            break;
        } while (true);
    }

    // An attribute event for unifiedSessionManagement in state 0, or for timeout in state 3, moves
    // to 1 or 4, where handleText parses its value. Because a mismatch in 0 continues into 3, a
    // timeout with no unifiedSessionManagement before it is still accepted. Any other name skips
    // to 6, which has no case here, and goes to the base class.
    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        LOOP:
        do {
            switch (state) {
                case  0 :
                    if (("unifiedSessionManagement" == ___local)&&("" == ___uri)) {
                        state = 1;
                        return ;
                    }
                    state = 3;
                    continue LOOP;
                case  3 :
                    if (("timeout" == ___local)&&("" == ___uri)) {
                        state = 4;
                        return ;
                    }
                    state = 6;
                    continue LOOP;
                case  7 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
            break;
        } while (true);
    }

    // States 2 and 5 close the attribute whose value was just read and move to the next slot, 3 or
    // 6. A leaveAttribute for another name in those states goes to the base class.
    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        LOOP:
        do {
            switch (state) {
                case  0 :
                    int idx_0 = context.getAttribute("", "unifiedSessionManagement");
                    if (idx_0 >= 0) {
                        eatText1(context.eatAttribute(idx_0));
                        state = 3;
                        continue LOOP;
                    }
                    state = 3;
                    continue LOOP;
                case  3 :
                    int idx_1 = context.getAttribute("", "timeout");
                    if (idx_1 >= 0) {
                        eatText0(context.eatAttribute(idx_1));
                        state = 6;
                        continue LOOP;
                    }
                    state = 6;
                    continue LOOP;
                case  2 :
                    if (("unifiedSessionManagement" == ___local)&&("" == ___uri)) {
                        state = 3;
                        return ;
                    }
                    break;
                case  5 :
                    if (("timeout" == ___local)&&("" == ___uri)) {
                        state = 6;
                        return ;
                    }
                    break;
                case  7 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
            break;
        } while (true);
    }

    // What text means depends on the state. In 1 and 4 it is an attribute's value, in 6 it is the
    // id itself, and in 0 or 3 any pending attributes are taken first and the loop moves on to 6
    // to store it. Example: text "abc" in state 0 with timeout "15" pending calls eatText0("15"),
    // moves to 6, stores "abc" and ends in 7. Text in states 2 and 5 matches no case and is
    // ignored.
    public void handleText(final String value)
        throws SAXException
    {
        try {
            LOOP:
            do {
                switch (state) {
                    case  0 :
                        int idx_0 = context.getAttribute("", "unifiedSessionManagement");
                        if (idx_0 >= 0) {
                            eatText1(context.eatAttribute(idx_0));
                            state = 3;
                            continue LOOP;
                        }
                        state = 3;
                        continue LOOP;
                    case  1 :
                        eatText1(value);
                        state = 2;
                        break LOOP;
                    case  3 :
                        int idx_1 = context.getAttribute("", "timeout");
                        if (idx_1 >= 0) {
                            eatText0(context.eatAttribute(idx_1));
                            state = 6;
                            continue LOOP;
                        }
                        state = 6;
                        continue LOOP;
                    case  4 :
                        eatText0(value);
                        state = 5;
                        break LOOP;
                    case  6 :
                        eatText2(value);
                        state = 7;
                        break LOOP;
                    case  7 :
                        revertToParentFromText(value);
                        return ;
                }
                break;
            } while (true);
        } catch (RuntimeException e) {
            // Runtime failures from any branch, including the parent's text handling in state 7,
            // are passed to handleUnexpectedTextException.
            handleUnexpectedTextException(value, e);
        }
    }

    // The id is stored exactly as received; unlike the two attribute values, its whitespace is not
    // collapsed.
    private void eatText2(final String value)
        throws SAXException
    {
        try {
            target._Value = value;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    // The session object being filled; all three eatText methods write into its public fields.
    public final XmlSessionIdImpl target;

}
