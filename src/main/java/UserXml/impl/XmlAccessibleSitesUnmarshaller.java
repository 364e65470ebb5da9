/*
 * Rebuilds an XmlAccessibleSitesImpl from streamed XML events by walking a small integer state
 * machine held in the inherited state field. An optional allAccessibleSites attribute is read
 * first, either taken from the already pushed attribute set or from attribute events, and is
 * parsed into a boolean. Then zero or more site elements follow, each one's text being appended to
 * the owner's site list. When an event fits no remaining step, control passes back to the parent
 * handler through the revertToParent calls.
 */
package UserXml.impl;

import XmlSchema.generated.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;

import com.sun.xml.bind.WhiteSpaceProcessor;

import javax.xml.bind.DatatypeConverter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XmlAccessibleSitesUnmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    /**
     * The object being filled; every parsed value is written straight into its fields.
     */
    private XmlAccessibleSitesImpl impl;

    public XmlAccessibleSitesUnmarshaller(XmlAccessibleSitesImpl impl, UnmarshallingContext context) {
        super(context, "-------");
        this.impl = impl;
    }

    /**
     * Lets a caller resume parsing partway through, for example at state 3 to skip the attribute
     * step.
     */
    public XmlAccessibleSitesUnmarshaller(XmlAccessibleSitesImpl impl, UnmarshallingContext context, int startState) {
        this(impl, context);
        state = startState;
    }

    public Object owner() {
        return impl;
    }

    /**
     * States 3 and 6 both accept a site element, so the list may hold none, one or many entries;
     * pushing its attributes pairs with popAttributes in leaveElement state 5.
     */
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        int attIdx;
        while (true) {
            switch (state) {
                case  0 :
                    // the optional attribute is consumed directly from the pushed attributes
                    attIdx = context.getAttribute("", "allAccessibleSites");
                    // After the attribute is handled or found absent, the loop re-runs the same
                    // event in state 3 so the element still gets matched.
                    if (attIdx >= 0) {
                        eatText0(context.eatAttribute(attIdx));
                        state = 3;
                        continue;
                    }
                    state = 3;
                    continue;
                case  3 :
                    if ((("site" == ___local)&&("" == ___uri))) {
                        context.pushAttributes(__atts, true);
                        state = 4;
                        return ;
                    }
                    state = 6;
                    continue;
                case  6 :
                    if ((("site" == ___local)&&("" == ___uri))) {
                        context.pushAttributes(__atts, true);
                        state = 4;
                        return ;
                    }
                    // Any non-site element ends this object's content and is handed back to the
                    // enclosing handler.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            // States not listed here, such as 4 while a site's text is still expected, fall
            // through to the superclass handling.
            super.enterElement(___uri, ___local, ___qname, __atts);
            return ;
        }
    }

    /**
     * Whitespace is collapsed before parsing, so " true " becomes "true" and sets the field to
     * true; the presence flag makes the serializer write the attribute back out. If parsing
     * throws, neither field is assigned.
     */
    private void eatText0(String value)
        throws SAXException
    {
        try {
            impl._AllAccessibleSites = DatatypeConverter.parseBoolean(WhiteSpaceProcessor.collapse(value));
            impl.has_AllAccessibleSites = true;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    /**
     * The same attribute check as in enterElement runs in state 0, so an element with no children
     * still records the attribute.
     */
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int attIdx;
        while (true) {
            switch (state) {
                case  0 :
                    attIdx = context.getAttribute("", "allAccessibleSites");
                    if (attIdx >= 0) {
                        eatText0(context.eatAttribute(attIdx));
                        state = 3;
                        continue;
                    }
                    state = 3;
                    continue;
                // An empty site element never passes through state 4's text step, so its end tag
                // arrives in state 4 and goes to the superclass.
                case  5 :
                    if ((("site" == ___local)&&("" == ___uri))) {
                        context.popAttributes();
                        state = 6;
                        return ;
                    }
                    break;
                case  3 :
                    state = 6;
                    continue;
                case  6 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
            return ;
        }
    }

    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        while (true) {
            switch (state) {
                case  0 :
                    // A match moves to state 1 so that handleText parses the attribute value;
                    // otherwise the attribute is left for the parent.
                    if ((("allAccessibleSites" == ___local)&&("" == ___uri))) {
                        state = 1;
                        return ;
                    }
                    state = 3;
                    continue;
                case  3 :
                    state = 6;
                    continue;
                case  6 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
            return ;
        }
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int attIdx;
        while (true) {
            switch (state) {
                case  0 :
                    attIdx = context.getAttribute("", "allAccessibleSites");
                    if (attIdx >= 0) {
                        eatText0(context.eatAttribute(attIdx));
                        state = 3;
                        continue;
                    }
                    state = 3;
                    continue;
                // State 2 is reached only after the attribute text was parsed, so this closes the
                // attribute and opens the site step.
                case  2 :
                    if ((("allAccessibleSites" == ___local)&&("" == ___uri))) {
                        state = 3;
                        return ;
                    }
                    break;
                case  3 :
                    state = 6;
                    continue;
                case  6 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
            return ;
        }
    }

    /**
     * Runtime failures during text handling are reported as unexpected text with the offending
     * value.
     */
    public void handleText(String value)
        throws SAXException
    {
        try {
            int attIdx;
            while (true) {
                switch (state) {
                    // State 1 is attribute text; state 4 is the body of a site element.
                    case  1 :
                        eatText0(value);
                        state = 2;
                        return ;
                    case  0 :
                        attIdx = context.getAttribute("", "allAccessibleSites");
                        if (attIdx >= 0) {
                            eatText0(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case  3 :
                        state = 6;
                        continue;
                    case  4 :
                        eatText1(value);
                        state = 5;
                        return ;
                    case  6 :
                        revertToParentFromText(value);
                        return ;
                }
                // Text arriving in states 2 or 5, such as trailing whitespace inside a site,
                // leaves the loop and is ignored.
                break;
            }
        } catch (RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

    /**
     * Each call appends one entry, so the list order matches the document order of the site
     * elements.
     */
    private void eatText1(String value)
        throws SAXException
    {
        try {
            impl._SiteList.add(value);
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

}
