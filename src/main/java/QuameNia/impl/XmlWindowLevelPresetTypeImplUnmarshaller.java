/*
 * Fills an XmlWindowLevelPresetTypeImpl from SAX-style events as a fixed sequence of four child
 * elements: Name, Keycode, Width and Centre, in that order. Each child uses three states:
 * enterElement on a matching start tag pushes its attributes, handleText parses the text into the
 * target, and leaveElement on the matching end tag pops the attributes and moves on. After the
 * Centre end tag the state is 12, and from then on every event is handed back to the parent
 * handler.
 */
package QuameNia.impl;

import XmlSchema.generated.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;

import com.sun.xml.bind.WhiteSpaceProcessor;

import javax.xml.bind.DatatypeConverter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XmlWindowLevelPresetTypeImplUnmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    /**
     * Object being filled; every eatText method writes its fields directly.
     */
    public final XmlWindowLevelPresetTypeImpl outer;

    public XmlWindowLevelPresetTypeImplUnmarshaller(XmlWindowLevelPresetTypeImpl target, UnmarshallingContext context) {
        super(context, "-------------");
        outer = target;
    }

    /**
     * Starts the machine at a given state rather than the one the base constructor leaves, so
     * parsing can begin partway through the Name/Keycode/Width/Centre sequence.
     */
    public XmlWindowLevelPresetTypeImplUnmarshaller(XmlWindowLevelPresetTypeImpl target, UnmarshallingContext context, int state) {
        this(target, context);
        this.state = state;
    }

    public Object owner() {
        return ((XmlWindowLevelPresetTypeImpl) outer);
    }

    /**
     * Only states 0, 3, 6 and 9 accept a start tag, and each accepts only the next child in
     * sequence; for example, a Width start tag arriving in state 3 breaks out of the switch and
     * goes to the base handler.
     */
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes attrs)
        throws SAXException
    {
        switch (state) {
            case  0 :
                // Names are compared with ==, so a match needs the caller to pass the same String
                // instances as these literals, with an empty namespace URI.
                if ((("Name" == ___local)&&("" == ___uri))) {
                    // This push is balanced by the popAttributes call in leaveElement when the
                    // same child closes.
                    context.pushAttributes(attrs, true);
                    state = 1;
                    return ;
                }
                break;
            case  3 :
                if ((("Keycode" == ___local)&&("" == ___uri))) {
                    context.pushAttributes(attrs, true);
                    state = 4;
                    return ;
                }
                break;
            case  6 :
                if ((("Width" == ___local)&&("" == ___uri))) {
                    context.pushAttributes(attrs, true);
                    state = 7;
                    return ;
                }
                break;
            case  9 :
                if ((("Centre" == ___local)&&("" == ___uri))) {
                    context.pushAttributes(attrs, true);
                    state = 10;
                    return ;
                }
                break;
            // State 12 means all four children are done, so the event belongs to the enclosing
            // element and is forwarded unprocessed.
            case  12 :
                revertToParentFromEnterElement(___uri, ___local, ___qname, attrs);
                return ;
        }
        super.enterElement(___uri, ___local, ___qname, attrs);
    }

    /**
     * Only states 2, 5, 8 and 11 accept an end tag; these are reached only after handleText has
     * consumed the child's text.
     */
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case  2 :
                if ((("Name" == ___local)&&("" == ___uri))) {
                    context.popAttributes();
                    state = 3;
                    return ;
                }
                break;
            case  5 :
                if ((("Keycode" == ___local)&&("" == ___uri))) {
                    context.popAttributes();
                    state = 6;
                    return ;
                }
                break;
            case  8 :
                if ((("Width" == ___local)&&("" == ___uri))) {
                    context.popAttributes();
                    state = 9;
                    return ;
                }
                break;
            case  11 :
                if ((("Centre" == ___local)&&("" == ___uri))) {
                    context.popAttributes();
                    state = 12;
                    return ;
                }
                break;
            case  12 :
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return ;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case  12 :
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case  12 :
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    /**
     * Text is consumed only in states 1, 4, 7 and 10, directly after a child's start tag, and each
     * advances the state by one. Text in any other state below 12 matches no case and is dropped
     * without effect.
     */
    public void handleText(String value) throws SAXException {
        try {
            switch (state) {
                case  1 :
                    eatText3(value);
                    state = 2;
                    return ;
                case  4 :
                    eatText1(value);
                    state = 5;
                    return ;
                case  7 :
                    eatText0(value);
                    state = 8;
                    return ;
                case  10 :
                    eatText2(value);
                    state = 11;
                    return ;
                case  12 :
                    revertToParentFromText(value);
                    return ;
            }
        } catch (RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

    /**
     * Whitespace is collapsed before parsing, so text " 2.5 " becomes "2.5" and stores 2.5 with
     * has_Width set to true.
     */
    private void eatText0(final String value)
        throws SAXException
    {
        try {
            outer._Width = DatatypeConverter.parseDouble(WhiteSpaceProcessor.collapse(value));
            outer.has_Width = true;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
        ;
    }

    private void eatText1(final String value)
        throws SAXException
    {
        try {
            // Keycode is read as an int after whitespace collapse, so text like " 12 " stores 12.
            outer._Keycode = DatatypeConverter.parseInt(WhiteSpaceProcessor.collapse(value));
            outer.has_Keycode = true;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
        ;
    }

    private void eatText2(final String value)
        throws SAXException
    {
        try {
            outer._Centre = DatatypeConverter.parseDouble(WhiteSpaceProcessor.collapse(value));
            outer.has_Centre = true;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
        ;
    }

    /**
     * Unlike the numeric fields, Name is stored as the raw text with no whitespace collapse and no
     * has_ flag.
     */
    private void eatText3(final String value)
        throws SAXException
    {
        try {
            outer._Name = value;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
        ;
    }

}
