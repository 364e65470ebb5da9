/*
 * Reads one window-level element into an XmlWindowLevelTypeImpl: an optional FallbackWindowLevel
 * attribute, then the element's text as its value. The attribute is taken either from the
 * attribute set held by the context, when any event arrives in state 0, or from explicit attribute
 * events. Each handler loops so that state 0 can resolve the attribute and then process the same
 * event again in state 3. Once the text is stored, every later event is passed back to the parent.
 */
package QuameNia.impl;

import XmlSchema.generated.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * States: 0 = checking for the FallbackWindowLevel attribute, 1/2 = inside that attribute,
 * 3 = expecting the element text value, 4 = done, hand back to the parent.
 */
public class XmlWindowLevelTypeImplUnmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{


    /**
     * The target is kept in impl, which eatFallbackWindowLevel and eatValue write to.
     */
    public XmlWindowLevelTypeImplUnmarshaller(XmlWindowLevelTypeImpl impl, UnmarshallingContext context) {
        super(context, "-----");
        this.impl = impl;
    }

    /**
     * Lets the caller choose the starting state, such as 0 to check for the attribute first.
     */
    public XmlWindowLevelTypeImplUnmarshaller(XmlWindowLevelTypeImpl impl, UnmarshallingContext context, int startState) {
        this(impl, context);
        state = startState;
    }

    @Override
    public Object owner() {
        return impl;
    }

    @Override
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        // The loop lets state 0 switch to 3 and then re-run the switch for the same event. Since
        // state 3 has no case here, a start tag after the attribute check goes to the base
        // handler.
        int attIdx;
        while (true) {
            switch (state) {
                case  4 :
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return;
                case  0 :
                    // Looks up the attribute in the context by empty namespace and local name; a
                    // negative index means it is absent, and the state moves to 3 either way.
                    attIdx = context.getAttribute("", "FallbackWindowLevel");
                    if (attIdx >= 0) {
                        // eatAttribute supplies the value, which is stored through the same path
                        // as attribute text.
                        eatFallbackWindowLevel(context.eatAttribute(attIdx));
                        state = 3;
                        continue;
                    } else {
                        state = 3;
                        continue;
                    }
            }
            break;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    /**
     * Stores the attribute text as given, with no trimming or conversion.
     */
    private void eatFallbackWindowLevel(String value)
        throws SAXException
    {
        try {
            impl._FallbackWindowLevel = value;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    @Override
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int attIdx;
        while (true) {
            switch (state) {
                case  4 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return;
                case  0 :
                    // An end tag in state 0 is an element with no text: the attribute is resolved,
                    // then state 3 has no case, so the event goes to the base handler and _Value
                    // is not set here.
                    attIdx = context.getAttribute("", "FallbackWindowLevel");
                    if (attIdx >= 0) {
                        eatFallbackWindowLevel(context.eatAttribute(attIdx));
                        state = 3;
                        continue;
                    } else {
                        state = 3;
                        continue;
                    }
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
                case  4 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return;
                case  0 :
                    // An explicit FallbackWindowLevel attribute event moves to state 1 so its text
                    // goes to eatFallbackWindowLevel. Any other attribute skips straight to state
                    // 3 and, with no state-3 case, reaches the base handler.
                    if (("FallbackWindowLevel" == ___local)&&("" == ___uri)) {
                        state = 1;
                        return;
                    } else {
                        state = 3;
                        continue;
                    }
            }
            break;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }

    @Override
    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int attIdx;
        while (true) {
            switch (state) {
                case  4 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return;
                case  0 :
                    attIdx = context.getAttribute("", "FallbackWindowLevel");
                    if (attIdx >= 0) {
                        eatFallbackWindowLevel(context.eatAttribute(attIdx));
                        state = 3;
                        continue;
                    } else {
                        state = 3;
                        continue;
                    }
                // Closes the attribute opened in state 1, after its text moved the state to 2, and
                // leaves the element expecting its text value.
                case  2 :
                    if (("FallbackWindowLevel" == ___local)&&("" == ___uri)) {
                        state = 3;
                        return;
                    }
                    break;
            }
            break;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    /**
     * Example: element text "40" with FallbackWindowLevel="x" held by the context, starting in
     * state 0. The lookup finds the attribute and stores "x", then the state becomes 3. The loop
     * then stores "40" as _Value and the state becomes 4. Text in state 2 matches no case and is
     * ignored.
     */
    @Override
    public void handleText(String value)
        throws SAXException
    {
        try {
            while (true) {
                switch (state) {
                    case  1 :
                        eatFallbackWindowLevel(value);
                        state = 2;
                        return;
                    case  3 :
                        eatValue(value);
                        state = 4;
                        return;
                    case  4 :
                        revertToParentFromText(value);
                        return;
                    case  0 :
                        int attIdx = context.getAttribute("", "FallbackWindowLevel");
                        if (attIdx >= 0) {
                            eatFallbackWindowLevel(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        } else {
                            state = 3;
                            continue;
                        }
                }
                break;
            }
        } catch (RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

    /**
     * Stores the element text unchanged, with no whitespace processing.
     */
    private void eatValue(String value)
        throws SAXException
    {
        try {
            impl._Value = value;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    /**
     * Object being filled by this handler and returned by owner().
     */
    public final XmlWindowLevelTypeImpl impl;
}
