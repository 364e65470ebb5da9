/*
 * Fills an XmlSeriesViewDescriptionTypeImpl from SAX events with a state machine that accepts
 * sixteen child elements in one fixed order, from ImageLayout through DragInterpolation. Most
 * elements take three states in a row: waiting for the start tag, for the text, and for the end
 * tag. ImageLayout and WindowLevel instead hand their content to a spawned child unmarshaller,
 * which resumes this one at state 2 or 23. Values go straight into the public fields of the shared
 * outer object. At state 48 every kind of event goes back to the parent handler.
 */
package QuameNia.impl;

import XmlSchema.generated.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;

import com.sun.xml.bind.WhiteSpaceProcessor;

import javax.xml.bind.DatatypeConverter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XmlSeriesViewDescriptionTypeImplUnmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    /**
     * The object every parsed value is written into. owner reports it, and spawned children are
     * stored into its fields.
     */
    public final XmlSeriesViewDescriptionTypeImpl outer;

    public XmlSeriesViewDescriptionTypeImplUnmarshaller(XmlSeriesViewDescriptionTypeImpl target, UnmarshallingContext context) {
        super(context, "-------------------------------------------------");
        outer = target;
    }

    /**
     * Used to resume partway through the sequence; for example, state 24 waits for RotationAngle
     * and leaves earlier fields as they are.
     */
    public XmlSeriesViewDescriptionTypeImplUnmarshaller(XmlSeriesViewDescriptionTypeImpl target, UnmarshallingContext context, int state) {
        this(target, context);
        this.state = state;
    }

    public Object owner() {
        return ((XmlSeriesViewDescriptionTypeImpl) outer);
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes attrs)
        throws SAXException
    {
        int attIdx;
        // Each state matches at most one start tag, so an element that is out of order or missing
        // falls through to the inherited handler. No transition skips an element.
        switch (state) {
            case  0 :
                if ((("ImageLayout" == ___local)&&("" == ___uri))) {
                    // ImageLayout's attributes are pushed with false, where the simple elements
                    // below pass true. State 1 then looks inside these attributes for
                    // CompactLayout.
                    context.pushAttributes(attrs, false);
                    state = 1;
                    return ;
                }
                break;
            case  1 :
                // If the pushed attributes still hold CompactLayout, it is consumed first. The
                // start tag is then re-sent to whichever handler the context now reports as
                // current, instead of being matched here.
                attIdx = context.getAttribute("", "CompactLayout");
                if (attIdx >= 0) {
                    context.consumeAttribute(attIdx);
                    context.getCurrentHandler().enterElement(___uri, ___local, ___qname, attrs);
                    return ;
                }
                // Without that attribute, a NumberOfRows start tag begins the layout content. An
                // XmlGridLayoutTypeImpl child is spawned with this tag and resumes this handler at
                // state 2, where only the ImageLayout end tag is accepted.
                if ((("NumberOfRows" == ___local)&&("" == ___uri))) {
                    outer._ImageLayout = ((QuameNia.impl.XmlGridLayoutTypeImpl) spawnChildFromEnterElement((QuameNia.impl.XmlGridLayoutTypeImpl.class), 2, ___uri, ___local, ___qname, attrs));
                    return ;
                }
                break;
            case  3 :
                // From here each simple element follows one pattern: its start tag pushes its
                // attributes and moves to the text state.
                if ((("ShowOverlay" == ___local)&&("" == ___uri))) {
                    context.pushAttributes(attrs, true);
                    state = 4;
                    return ;
                }
                break;
            case  6 :
                if ((("ShowOrientation" == ___local)&&("" == ___uri))) {
                    context.pushAttributes(attrs, true);
                    state = 7;
                    return ;
                }
                break;
            case  9 :
                if ((("Show3DCursor" == ___local)&&("" == ___uri))) {
                    context.pushAttributes(attrs, true);
                    state = 10;
                    return ;
                }
                break;
            case  12 :
                if ((("ReferenceLinesEnabled" == ___local)&&("" == ___uri))) {
                    context.pushAttributes(attrs, true);
                    state = 13;
                    return ;
                }
                break;
            case  15 :
                if ((("ReferenceLineMode" == ___local)&&("" == ___uri))) {
                    context.pushAttributes(attrs, true);
                    state = 16;
                    return ;
                }
                break;
            case  18 :
                if ((("ColourmapMode" == ___local)&&("" == ___uri))) {
                    context.pushAttributes(attrs, true);
                    state = 19;
                    return ;
                }
                break;
            case  21 :
                if ((("WindowLevel" == ___local)&&("" == ___uri))) {
                    // WindowLevel's content is not spawned from a child start tag. State 22 either
                    // forwards on a pending FallbackWindowLevel attribute or, in handleText,
                    // spawns the child from text.
                    context.pushAttributes(attrs, true);
                    state = 22;
                    return ;
                }
                break;
            case  22 :
                // A start tag inside WindowLevel is forwarded only when FallbackWindowLevel is
                // pending. Any other start tag goes to the inherited handler, because no child
                // element is matched in this state.
                attIdx = context.getAttribute("", "FallbackWindowLevel");
                if (attIdx >= 0) {
                    context.consumeAttribute(attIdx);
                    context.getCurrentHandler().enterElement(___uri, ___local, ___qname, attrs);
                    return ;
                }
                break;
            case  24 :
                if ((("RotationAngle" == ___local)&&("" == ___uri))) {
                    context.pushAttributes(attrs, true);
                    state = 25;
                    return ;
                }
                break;
            case  27 :
                if ((("FlipHorizontal" == ___local)&&("" == ___uri))) {
                    context.pushAttributes(attrs, true);
                    state = 28;
                    return ;
                }
                break;
            case  30 :
                if ((("FlipVertical" == ___local)&&("" == ___uri))) {
                    context.pushAttributes(attrs, true);
                    state = 31;
                    return ;
                }
                break;
            case  33 :
                if ((("PanX" == ___local)&&("" == ___uri))) {
                    context.pushAttributes(attrs, true);
                    state = 34;
                    return ;
                }
                break;
            case  36 :
                if ((("PanY" == ___local)&&("" == ___uri))) {
                    context.pushAttributes(attrs, true);
                    state = 37;
                    return ;
                }
                break;
            case  39 :
                if ((("RelativeZoomFactor" == ___local)&&("" == ___uri))) {
                    context.pushAttributes(attrs, true);
                    state = 40;
                    return ;
                }
                break;
            case  42 :
                if ((("InitialCursorLocation" == ___local)&&("" == ___uri))) {
                    context.pushAttributes(attrs, true);
                    state = 43;
                    return ;
                }
                break;
            case  45 :
                if ((("DragInterpolation" == ___local)&&("" == ___uri))) {
                    context.pushAttributes(attrs, true);
                    state = 46;
                    return ;
                }
                break;
            case  48 :
                // Once DragInterpolation has closed, the next start tag belongs to the enclosing
                // element, so the event goes back to the parent.
                revertToParentFromEnterElement(___uri, ___local, ___qname, attrs);
                return ;
        }
        super.enterElement(___uri, ___local, ___qname, attrs);
    }

    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int attIdx;
        // End tags mirror start tags: each is accepted only in the state after its text, and
        // popAttributes undoes the push made at the start. For example, ShowOverlay's end moves
        // state 5 to 6.
        switch (state) {
            case  1 :
                // An end tag arriving in state 1 while CompactLayout is still pending is forwarded
                // just as a start tag is, after the attribute is consumed.
                attIdx = context.getAttribute("", "CompactLayout");
                if (attIdx >= 0) {
                    context.consumeAttribute(attIdx);
                    context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                    return ;
                }
                break;
            case  2 :
                if ((("ImageLayout" == ___local)&&("" == ___uri))) {
                    context.popAttributes();
                    state = 3;
                    return ;
                }
                break;
            case  5 :
                if ((("ShowOverlay" == ___local)&&("" == ___uri))) {
                    context.popAttributes();
                    state = 6;
                    return ;
                }
                break;
            case  8 :
                if ((("ShowOrientation" == ___local)&&("" == ___uri))) {
                    context.popAttributes();
                    state = 9;
                    return ;
                }
                break;
            case  11 :
                if ((("Show3DCursor" == ___local)&&("" == ___uri))) {
                    context.popAttributes();
                    state = 12;
                    return ;
                }
                break;
            case  14 :
                if ((("ReferenceLinesEnabled" == ___local)&&("" == ___uri))) {
                    context.popAttributes();
                    state = 15;
                    return ;
                }
                break;
            case  17 :
                if ((("ReferenceLineMode" == ___local)&&("" == ___uri))) {
                    context.popAttributes();
                    state = 18;
                    return ;
                }
                break;
            case  20 :
                if ((("ColourmapMode" == ___local)&&("" == ___uri))) {
                    context.popAttributes();
                    state = 21;
                    return ;
                }
                break;
            case  22 :
                // The same pending-attribute forwarding as state 1, for FallbackWindowLevel.
                attIdx = context.getAttribute("", "FallbackWindowLevel");
                if (attIdx >= 0) {
                    context.consumeAttribute(attIdx);
                    context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                    return ;
                }
                break;
            case  23 :
                // Reached after the window-level child returns control at state 23.
                if ((("WindowLevel" == ___local)&&("" == ___uri))) {
                    context.popAttributes();
                    state = 24;
                    return ;
                }
                break;
            case  26 :
                if ((("RotationAngle" == ___local)&&("" == ___uri))) {
                    context.popAttributes();
                    state = 27;
                    return ;
                }
                break;
            case  29 :
                if ((("FlipHorizontal" == ___local)&&("" == ___uri))) {
                    context.popAttributes();
                    state = 30;
                    return ;
                }
                break;
            case  32 :
                if ((("FlipVertical" == ___local)&&("" == ___uri))) {
                    context.popAttributes();
                    state = 33;
                    return ;
                }
                break;
            case  35 :
                if ((("PanX" == ___local)&&("" == ___uri))) {
                    context.popAttributes();
                    state = 36;
                    return ;
                }
                break;
            case  38 :
                if ((("PanY" == ___local)&&("" == ___uri))) {
                    context.popAttributes();
                    state = 39;
                    return ;
                }
                break;
            case  41 :
                if ((("RelativeZoomFactor" == ___local)&&("" == ___uri))) {
                    context.popAttributes();
                    state = 42;
                    return ;
                }
                break;
            case  44 :
                if ((("InitialCursorLocation" == ___local)&&("" == ___uri))) {
                    context.popAttributes();
                    state = 45;
                    return ;
                }
                break;
            case  47 :
                if ((("DragInterpolation" == ___local)&&("" == ___uri))) {
                    context.popAttributes();
                    // State 48 is the end state. In it, all five event handlers revert to the
                    // parent.
                    state = 48;
                    return ;
                }
                break;
            case  48 :
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return ;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        // Only two attributes are acted on, and each spawns the child object for its element
        // directly. CompactLayout builds the image layout and returns at state 2;
        // FallbackWindowLevel builds the window level and returns at state 23.
        switch (state) {
            case  1 :
                if ((("CompactLayout" == ___local)&&("" == ___uri))) {
                    outer._ImageLayout = ((QuameNia.impl.XmlGridLayoutTypeImpl) spawnChildFromEnterAttribute((QuameNia.impl.XmlGridLayoutTypeImpl.class), 2, ___uri, ___local, ___qname));
                    return ;
                }
                break;
            case  22 :
                if ((("FallbackWindowLevel" == ___local)&&("" == ___uri))) {
                    outer._WindowLevel = ((QuameNia.impl.XmlWindowLevelTypeImpl) spawnChildFromEnterAttribute((QuameNia.impl.XmlWindowLevelTypeImpl.class), 23, ___uri, ___local, ___qname));
                    return ;
                }
                break;
            case  48 :
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int attIdx;
        // When the matching attribute is still pending, forwards in the same way as leaveElement.
        // Any other attribute end goes to the inherited handler.
        switch (state) {
            case  1 :
                attIdx = context.getAttribute("", "CompactLayout");
                if (attIdx >= 0) {
                    context.consumeAttribute(attIdx);
                    context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                    return ;
                }
                break;
            case  22 :
                attIdx = context.getAttribute("", "FallbackWindowLevel");
                if (attIdx >= 0) {
                    context.consumeAttribute(attIdx);
                    context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                    return ;
                }
                break;
            case  48 :
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    public void handleText(String value) throws SAXException {
        int attIdx;
        try {
            // Text states store the value and step forward by one; for example, text in state 25
            // sets RotationAngle and moves to 26. Text in an unlisted state, or in state 1 with no
            // pending CompactLayout, is dropped without error.
            switch (state) {
                case  1 :
                    attIdx = context.getAttribute("", "CompactLayout");
                    if (attIdx >= 0) {
                        // As in enterElement, a pending CompactLayout is consumed first and the
                        // text goes to the current handler.
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().text(value);
                        return ;
                    }
                    break;
                case  4 :
                    eatText15(value);
                    state = 5;
                    return ;
                case  7 :
                    eatText12(value);
                    state = 8;
                    return ;
                case  10 :
                    eatText8(value);
                    state = 11;
                    return ;
                case  13 :
                    eatText9(value);
                    state = 14;
                    return ;
                case  16 :
                    eatText10(value);
                    state = 17;
                    return ;
                case  19 :
                    eatText5(value);
                    state = 20;
                    return ;
                case  22 :
                    attIdx = context.getAttribute("", "FallbackWindowLevel");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().text(value);
                        return ;
                    }
                    // With no pending attribute, the text itself starts a window-level child,
                    // which resumes this handler at state 23 to await the WindowLevel end tag.
                    outer._WindowLevel = ((QuameNia.impl.XmlWindowLevelTypeImpl) spawnChildFromText((QuameNia.impl.XmlWindowLevelTypeImpl.class), 23, value));
                    return ;
                case  25 :
                    eatText14(value);
                    state = 26;
                    return ;
                case  28 :
                    eatText3(value);
                    state = 29;
                    return ;
                case  31 :
                    eatText7(value);
                    state = 32;
                    return ;
                case  34 :
                    eatText6(value);
                    state = 35;
                    return ;
                case  37 :
                    eatText2(value);
                    state = 38;
                    return ;
                case  40 :
                    eatText1(value);
                    state = 41;
                    return ;
                case  43 :
                    eatText13(value);
                    state = 44;
                    return ;
                case  46 :
                    eatText0(value);
                    state = 47;
                    return ;
                case  48 :
                    revertToParentFromText(value);
                    return ;
            }
        } catch (RuntimeException e) {
            // Parse failures are already caught inside the eatText methods. This catch therefore
            // sees other runtime errors, such as a failed cast of a spawned child.
            handleUnexpectedTextException(value, e);
        }
    }

    private void eatText0(final String value)
        throws SAXException
    {
        try {
            // String properties keep the text exactly, without whitespace collapsing, so " a b "
            // is stored with its spaces.
            outer._DragInterpolation = value;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
        ;
    }

    private void eatText1(final String value)
        throws SAXException
    {
        try {
            // Numbers are collapsed and then parsed, so " 1.5 " gives 1.5 and sets
            // has_RelativeZoomFactor. If parsing fails, the value and the flag are both left as
            // they were and the error goes to handleParseConversionException.
            outer._RelativeZoomFactor = DatatypeConverter.parseDouble(WhiteSpaceProcessor.collapse(value));
            outer.has_RelativeZoomFactor = true;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
        ;
    }

    private void eatText2(final String value)
        throws SAXException
    {
        try {
            outer._PanY = DatatypeConverter.parseDouble(WhiteSpaceProcessor.collapse(value));
            outer.has_PanY = true;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
        ;
    }

    private void eatText3(final String value)
        throws SAXException
    {
        try {
            // Booleans follow the same collapse-then-parse path, and has_FlipHorizontal is raised
            // only after parseBoolean returns.
            outer._FlipHorizontal = DatatypeConverter.parseBoolean(WhiteSpaceProcessor.collapse(value));
            outer.has_FlipHorizontal = true;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
        ;
    }

    private void eatText5(final String value)
        throws SAXException
    {
        try {
            // Like the other string properties, ColourmapMode has no flag; being non-null is what
            // marks it as set.
            outer._ColourmapMode = value;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
        ;
    }

    private void eatText6(final String value)
        throws SAXException
    {
        try {
            // Pan offsets parse like the other doubles; for example, "-3" stores -3.0 and raises
            // has_PanX.
            outer._PanX = DatatypeConverter.parseDouble(WhiteSpaceProcessor.collapse(value));
            outer.has_PanX = true;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
        ;
    }

    private void eatText7(final String value)
        throws SAXException
    {
        try {
            outer._FlipVertical = DatatypeConverter.parseBoolean(WhiteSpaceProcessor.collapse(value));
            outer.has_FlipVertical = true;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
        ;
    }

    private void eatText8(final String value)
        throws SAXException
    {
        try {
            outer._Show3DCursor = DatatypeConverter.parseBoolean(WhiteSpaceProcessor.collapse(value));
            outer.has_Show3DCursor = true;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
        ;
    }

    private void eatText9(final String value)
        throws SAXException
    {
        try {
            outer._ReferenceLinesEnabled = DatatypeConverter.parseBoolean(WhiteSpaceProcessor.collapse(value));
            outer.has_ReferenceLinesEnabled = true;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
        ;
    }

    private void eatText10(final String value)
        throws SAXException
    {
        try {
            outer._ReferenceLineMode = value;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
        ;
    }

    private void eatText12(final String value)
        throws SAXException
    {
        try {
            outer._ShowOrientation = DatatypeConverter.parseBoolean(WhiteSpaceProcessor.collapse(value));
            outer.has_ShowOrientation = true;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
        ;
    }

    private void eatText13(final String value)
        throws SAXException
    {
        try {
            outer._InitialCursorLocation = value;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
        ;
    }

    private void eatText14(final String value)
        throws SAXException
    {
        try {
            // Rotation angles are read as doubles, so "90" stores 90.0 and sets has_RotationAngle.
            outer._RotationAngle = DatatypeConverter.parseDouble(WhiteSpaceProcessor.collapse(value));
            outer.has_RotationAngle = true;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
        ;
    }

    private void eatText15(final String value)
        throws SAXException
    {
        try {
            // Reached from state 4. The numbers in the eatText names do not follow element order,
            // so the handleText switch is the place to see which field each one fills.
            outer._ShowOverlay = DatatypeConverter.parseBoolean(WhiteSpaceProcessor.collapse(value));
            outer.has_ShowOverlay = true;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
        ;
    }

}
