/*
 * Rebuilds a series grid entry from SAX events with a fixed state machine over four child elements
 * in order: SeriesMatchName, SeriesViewDescriptionIndex, StudyIndex and Optional. Each element
 * takes three states in turn: waiting for its start tag, for its text, and for its end tag. The
 * counter therefore climbs from 0 to 12 and reaches 12 only after Optional closes. Parsed values
 * are written directly into the public fields of the impl object. At state 12 every kind of event
 * is handed back to the parent handler.
 */
package QuameNia.impl;

import XmlSchema.generated.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;

import com.sun.xml.bind.WhiteSpaceProcessor;

import javax.xml.bind.DatatypeConverter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XmlSeriesGridEntryTypeImplUnmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    public XmlSeriesGridEntryTypeImplUnmarshaller(XmlSeriesGridEntryTypeImpl impl, UnmarshallingContext context) {
        super(context, "-------------");
        this.impl = impl;
    }

    /**
     * Starting at a chosen state lets parsing resume partway through the sequence. For example,
     * startState 6 waits straight away for StudyIndex and leaves the first two fields untouched.
     */
    public XmlSeriesGridEntryTypeImplUnmarshaller(XmlSeriesGridEntryTypeImpl impl, UnmarshallingContext context, int startState) {
        this(impl, context);
        state = startState;
    }

    public Object owner() {
        return impl;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        // The loop body runs once. A matching case returns, and every other path breaks out to the
        // inherited handler below, which receives start tags this state does not expect.
        do {
            switch (state) {
                case 3:
                    // Names are compared by reference with ==. A match therefore needs the caller
                    // to pass the same String instances as these literals, such as interned names.
                    if (("SeriesViewDescriptionIndex" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 4;
                        return ;
                    }
                    break;
                case 6:
                    if (("StudyIndex" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 7;
                        return ;
                    }
                    break;
                case 12:
                    // After Optional has closed, the next start tag belongs to the enclosing
                    // element, so the event goes back to the parent.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                case 9:
                    if (("Optional" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 10;
                        return ;
                    }
                    break;
                case 0:
                    if (("SeriesMatchName" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return ;
                    }
                    break;
            }
            break;
        } while (true);
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        // Each end tag is accepted only in the state just after its text was read; for example,
        // SeriesMatchName's end moves state 2 to 3. popAttributes balances the pushAttributes made
        // at the matching start tag.
        do {
            switch (state) {
                case 12:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                case 5:
                    if (("SeriesViewDescriptionIndex" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 6;
                        return ;
                    }
                    break;
                case 11:
                    if (("Optional" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 12;
                        return ;
                    }
                    break;
                case 8:
                    if (("StudyIndex" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 9;
                        return ;
                    }
                    break;
                case 2:
                    if (("SeriesMatchName" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
            }
            break;
        } while (true);
        super.leaveElement(___uri, ___local, ___qname);
    }

    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        // This type has no attributes of its own, so attributes are acted on only at the end
        // state, where they pass to the parent.
        do {
            switch (state) {
                case 12:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            break;
        } while (true);
        super.enterAttribute(___uri, ___local, ___qname);
        return ;
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        do {
            switch (state) {
                case 12:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            break;
        } while (true);
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    public void handleText(String value)
        throws SAXException
    {
        // Each text state stores the value and advances by one; for example, text in state 7 fills
        // StudyIndex and moves to 8. Text arriving in an unlisted state is dropped without error.
        try {
            do {
                switch (state) {
                    case 10:
                        eatText3(value);
                        state = 11;
                        return ;
                    case 12:
                        revertToParentFromText(value);
                        return ;
                    case 1:
                        eatText2(value);
                        state = 2;
                        return ;
                    case 4:
                        eatText0(value);
                        state = 5;
                        return ;
                    case 7:
                        eatText1(value);
                        state = 8;
                        return ;
                }
                break;
            } while (true);
        } catch (RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

    /**
     * Whitespace is collapsed before parsing, so " 12 " stores 12 and sets the presence flag. If
     * parseInt throws, both the assignment and the flag are skipped and the error goes to
     * handleParseConversionException.
     */
    private void eatText0(String value)
        throws SAXException
    {
        try {
            impl._SeriesViewDescriptionIndex = DatatypeConverter.parseInt(WhiteSpaceProcessor.collapse(value));
            impl.has_SeriesViewDescriptionIndex = true;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void eatText1(String value)
        throws SAXException
    {
        try {
            impl._StudyIndex = DatatypeConverter.parseInt(WhiteSpaceProcessor.collapse(value));
            impl.has_StudyIndex = true;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void eatText2(String value)
        throws SAXException
    {
        try {
            // The match name is stored exactly as received, with no whitespace collapsing and no
            // presence flag.
            impl._SeriesMatchName = value;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void eatText3(String value)
        throws SAXException
    {
        try {
            // Optional follows the same collapse-then-parse path, so has_Optional becomes true
            // only after parseBoolean returns.
            impl._Optional = DatatypeConverter.parseBoolean(WhiteSpaceProcessor.collapse(value));
            impl.has_Optional = true;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    public final XmlSeriesGridEntryTypeImpl impl;

}
