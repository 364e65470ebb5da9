/*
 * Reads a grid layout from unmarshalling events into an XmlGridLayoutTypeImpl by stepping through
 * numbered states. An optional CompactLayout attribute comes first. It is read either from the
 * pushed attribute set in state 0 or through attribute events in states 1 and 2. Then come a
 * NumberOfRows element (states 3 to 5) and a NumberOfColumns element (states 6 to 8). Each parsed
 * value is written straight into the owner's field and its has_ flag is set. State 9 means the
 * content is complete, and every event that arrives there is handed back to the parent handler.
 */
package QuameNia.impl;

import XmlSchema.generated.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;

import com.sun.xml.bind.WhiteSpaceProcessor;

import javax.xml.bind.DatatypeConverter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XmlGridLayoutTypeImplUnmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    /**
     * The impl passed in receives every parsed value, and owner() returns it.
     */
    public XmlGridLayoutTypeImplUnmarshaller(XmlGridLayoutTypeImpl impl, UnmarshallingContext context) {
        super(context, "----------");
        this.impl = impl;
    }

    /**
     * Begins at a given state instead. For example, 3 skips the CompactLayout step and expects
     * NumberOfRows at once.
     */
    public XmlGridLayoutTypeImplUnmarshaller(XmlGridLayoutTypeImpl impl, UnmarshallingContext context, int startState) {
        this(impl, context);
        state = startState;
    }

    public Object owner() {
        return impl;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        int ___found;
        // The loop lets state 0 consume the attribute, move to 3 and re-dispatch the same event.
        // Any case that breaks out instead falls through to the inherited handler below.
        do {
            switch (state) {
                case 3:
                    // An element is accepted only if it is the one the current state waits for. A
                    // NumberOfColumns arriving in state 3 breaks out and reaches
                    // super.enterElement.
                    if (("NumberOfRows" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 4;
                        return ;
                    }
                    break;
                case 6:
                    if (("NumberOfColumns" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 7;
                        return ;
                    }
                    break;
                case 9:
                    // The grid is finished, so the element belongs to the parent and control
                    // returns to it with the same event.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                case 0:
                    // consume the optional CompactLayout attribute, then retry in state 3
                    ___found = context.getAttribute("", "CompactLayout");
                    if (___found >= 0) {
                        String value = context.eatAttribute(___found);
                        eatText0(value);
                        state = 3;
                        continue ;
                    } else {
                        state = 3;
                        continue ;
                    }
            }
            break;
        } while (true);
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    private void eatText0(String value)
        throws SAXException
    {
        try {
            // Whitespace is collapsed before parsing, so " true " reads as true. If parsing
            // throws, has_CompactLayout is not set and the failure goes to
            // handleParseConversionException.
            impl._CompactLayout = DatatypeConverter.parseBoolean(WhiteSpaceProcessor.collapse(value));
            impl.has_CompactLayout = true;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int ___found;
        do {
            switch (state) {
                case 8:
                    // Closing NumberOfColumns pops the attribute set pushed on entry and finishes
                    // the grid.
                    if (("NumberOfColumns" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 9;
                        return ;
                    }
                    break;
                case 5:
                    // Closing NumberOfRows pops what was pushed on entry and moves on to wait for
                    // NumberOfColumns.
                    if (("NumberOfRows" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 6;
                        return ;
                    }
                    break;
                case 9:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                case 0:
                    // An end tag in state 0 means the element had no content. The attribute is
                    // still read and the tag is retried from state 3. No case matches there, so
                    // the tag reaches super.leaveElement.
                    ___found = context.getAttribute("", "CompactLayout");
                    if (___found >= 0) {
                        String value = context.eatAttribute(___found);
                        eatText0(value);
                        state = 3;
                        continue ;
                    } else {
                        state = 3;
                        continue ;
                    }
            }
            break;
        } while (true);
        super.leaveElement(___uri, ___local, ___qname);
    }

    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        do {
            switch (state) {
                case 9:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                case 0:
                    // Attribute events are the second route for CompactLayout: state 1 waits for
                    // its value as text.
                    if (("CompactLayout" == ___local)&&("" == ___uri)) {
                        state = 1;
                        return ;
                    } else {
                        // Any other attribute moves the handler to 3. Because break leaves only
                        // the switch and the loop then breaks, the attribute goes on to
                        // super.enterAttribute.
                        state = 3;
                        break ;
                    }
            }
            break;
        } while (true);
        super.enterAttribute(___uri, ___local, ___qname);
        return ;
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int ___found;
        do {
            switch (state) {
                case 2:
                    // Closing the CompactLayout attribute leads to state 3, the same point the
                    // state-0 route reaches.
                    if (("CompactLayout" == ___local)&&("" == ___uri)) {
                        state = 3;
                        return ;
                    }
                    break;
                case 9:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                case 0:
                    ___found = context.getAttribute("", "CompactLayout");
                    if (___found >= 0) {
                        String value = context.eatAttribute(___found);
                        eatText0(value);
                        state = 3;
                        continue ;
                    } else {
                        state = 3;
                        continue ;
                    }
            }
            break;
        } while (true);
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    public void handleText(String value)
        throws SAXException
    {
        int ___found;
        // Runtime failures anywhere in the dispatch go to handleUnexpectedTextException together
        // with the text.
        try {
            do {
                switch (state) {
                    case 9:
                        revertToParentFromText(value);
                        return ;
                    case 1:
                        // Text in state 1 is the CompactLayout value delivered through attribute
                        // events.
                        eatText0(value);
                        state = 2;
                        return ;
                    case 4:
                        // State 4 is text inside NumberOfRows, parsed by eatText2. State 7 is text
                        // inside NumberOfColumns, parsed by eatText1.
                        eatText2(value);
                        state = 5;
                        return ;
                    case 7:
                        eatText1(value);
                        state = 8;
                        return ;
                    case 0:
                        ___found = context.getAttribute("", "CompactLayout");
                        if (___found >= 0) {
                            String attributeValue = context.eatAttribute(___found);
                            eatText0(attributeValue);
                            state = 3;
                            continue ;
                        } else {
                            state = 3;
                            continue ;
                        }
                }
                break;
            } while (true);
        } catch (RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

    private void eatText1(String value)
        throws SAXException
    {
        try {
            // Collapses whitespace, then parses an int, so " 3 " gives 3. On failure,
            // has_NumberOfColumns is left as it was.
            impl._NumberOfColumns = DatatypeConverter.parseInt(WhiteSpaceProcessor.collapse(value));
            impl.has_NumberOfColumns = true;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void eatText2(String value)
        throws SAXException
    {
        try {
            // Same steps as for columns: " 12 " gives 12 rows. A parse failure leaves
            // has_NumberOfRows untouched.
            impl._NumberOfRows = DatatypeConverter.parseInt(WhiteSpaceProcessor.collapse(value));
            impl.has_NumberOfRows = true;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    /**
     * The object being filled. It is fixed for the handler's lifetime and returned by owner().
     */
    public final XmlGridLayoutTypeImpl impl;

}
