/*
 * Reads a preferences element's content into XmlPreferencesImpl as a fixed sequence of exactly
 * five elements: language, firstPage, query1, query2 and colourImage, in that order. Each element
 * takes three states: start tag, text and end tag. These are language 0 to 2, firstPage 3 to 5,
 * query1 6 to 8, query2 9 to 11 and colourImage 12 to 14. State 15 means all five are read and is
 * the only state that hands events back to the parent. An element that is missing or out of order
 * goes to the base handler.
 */
package UserXml.impl;

import XmlSchema.generated.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;

import com.sun.xml.bind.WhiteSpaceProcessor;

import javax.xml.bind.DatatypeConverter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XmlPreferencesImplUnmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{


    public XmlPreferencesImplUnmarshaller(XmlPreferencesImpl impl, UnmarshallingContext context) {
        super(context, "----------------");
        this.impl = impl;
    }

    /**
     * Lets the parent resume this handler at a given state instead of 0.
     */
    public XmlPreferencesImplUnmarshaller(XmlPreferencesImpl impl, UnmarshallingContext context, int state) {
        this(impl, context);
        this.state = state;
    }

    public final XmlPreferencesImpl impl;
    public Object owner() {
        return impl;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        // Each expecting state accepts just one element name, and any other name breaks out to the
        // base handler; for example, firstPage arriving in state 0 does not match.
        dispatch:
        while (true) {
            switch (state) {
                case 12: // '\f'
                    if ("colourImage" == ___local
 && "" == ___uri) {
                        context.pushAttributes(__atts, true);
                        state = 13;
                        return ;
                    }
                    break dispatch;
                case 9: // '\t'
                    if ("query2" == ___local
 && "" == ___uri) {
                        context.pushAttributes(__atts, true);
                        state = 10;
                        return ;
                    }
                    break dispatch;
                case 6: // '\006'
                    if ("query1" == ___local
 && "" == ___uri) {
                        context.pushAttributes(__atts, true);
                        state = 7;
                        return ;
                    }
                    break dispatch;
                case 3: // '\003'
                    if ("firstPage" == ___local
 && "" == ___uri) {
                        context.pushAttributes(__atts, true);
                        state = 4;
                        return ;
                    }
                    break dispatch;
                case 0: // '\0'
                    if ("language" == ___local
 && "" == ___uri) {
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return ;
                    }
                    break dispatch;
                default:
                    break dispatch;
                // Once all five elements are read, the next start tag belongs to the parent.
                case 15: // '\017'
                    break;
            }
            revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
            return ;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        dispatch:
        while (true) {
            switch (state) {
                case 11: // '\013'
                    if ("query2" == ___local
 && "" == ___uri) {
                        context.popAttributes();
                        state = 12;
                        return ;
                    }
                    break dispatch;
                case 14: // '\016'
                    if ("colourImage" == ___local
 && "" == ___uri) {
                        context.popAttributes();
                        state = 15;
                        return ;
                    }
                    break dispatch;
                // An end tag in an expecting state such as 0 or 3, as when an element is missing,
                // goes to the base handler.
                default:
                    break dispatch;
                // In state 15 the end tag, normally the one that closes preferences, is handed
                // back to the parent.
                case 15: // '\017'
                    break;
                case 8: // '\b'
                    if ("query1" == ___local
 && "" == ___uri) {
                        context.popAttributes();
                        state = 9;
                        return ;
                    }
                    break dispatch;
                case 2: // '\002'
                    if ("language" == ___local
 && "" == ___uri) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break dispatch;
                case 5: // '\005'
                    if ("firstPage" == ___local
 && "" == ___uri) {
                        context.popAttributes();
                        state = 6;
                        return ;
                    }
                    break dispatch;
            }
            revertToParentFromLeaveElement(___uri, ___local, ___qname);
            return ;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            default:
                super.enterAttribute(___uri, ___local, ___qname);
                break;
            // Attributes are handed back to the parent only after the sequence is complete; before
            // that they go to the base handler.
            case 15: // '\017'
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                break;
        }
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            default:
                super.leaveAttribute(___uri, ___local, ___qname);
                break;
            case 15: // '\017'
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                break;
        }
    }

    public void handleText(String value) throws SAXException {
        try {
            switch (state) {
                // Each text state parses once and moves on to its end-tag state, so a second text
                // event, for example in state 2, hits default and is dropped.
                case 1: // '\001'
                    eatText1(value);
                    state = 2;
                    break;
                case 7: // '\007'
                    eatText3(value);
                    state = 8;
                    break;
                case 10: // '\n'
                    eatText4(value);
                    state = 11;
                    break;
                case 13: // '\r'
                    eatText2(value);
                    state = 14;
                    break;
                case 4: // '\004'
                    eatText0(value);
                    state = 5;
                    break;
                default:
                    break;
                case 15: // '\017'
                    revertToParentFromText(value);
                    break;
            }
        } catch (RuntimeException e) {
            // A RuntimeException from any branch, including the hand-back to the parent, is
            // reported along with the text that caused it.
            handleUnexpectedTextException(value, e);
        }
    }

    private void eatText0(String value)
        throws SAXException
    {
        try {
            // Stored exactly as received, with leading and trailing spaces kept, unlike the
            // numeric and boolean fields; language is stored the same way.
            impl._FirstPage = value;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void eatText1(String value)
        throws SAXException
    {
        try {
            impl._Language = value;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void eatText2(String value)
        throws SAXException
    {
        try {
            // Whitespace is collapsed first, so " true " parses as true. has_ColourImage is set
            // only after a successful parse, so a bad value leaves the flag unset and _ColourImage
            // unchanged.
            impl._ColourImage = DatatypeConverter.parseBoolean(WhiteSpaceProcessor.collapse(value));
            impl.has_ColourImage = true;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void eatText3(String value)
        throws SAXException
    {
        try {
            // For example, " 42 " collapses to "42" and sets _Query1 to 42. Text such as "abc"
            // throws before has_Query1 is set, and the exception goes to
            // handleParseConversionException.
            impl._Query1 = DatatypeConverter.parseInt(WhiteSpaceProcessor.collapse(value));
            impl.has_Query1 = true;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void eatText4(String value)
        throws SAXException
    {
        try {
            // Works the same way as query1; has_Query2 records that a value was actually read,
            // because 0 in the primitive _Query2 cannot show that nothing was read.
            impl._Query2 = DatatypeConverter.parseInt(WhiteSpaceProcessor.collapse(value));
            impl.has_Query2 = true;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }


}
