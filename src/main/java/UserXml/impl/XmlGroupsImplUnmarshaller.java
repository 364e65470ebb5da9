/*
 * Reads the content of a groups element into XmlGroupsImpl and adds the text of each group child
 * to _GroupList in document order. States: 0 fresh, 3 between groups, 1 inside a group awaiting
 * text, 2 after that text. In state 0 or 3, any event other than a group start is handed back to
 * the parent handler. For example, groups a and b run 0, 3, 1, 2, 3, 1, 2, 3, and the closing
 * groups tag then reverts to the parent.
 */
package UserXml.impl;

import XmlSchema.generated.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XmlGroupsImplUnmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{


    public XmlGroupsImplUnmarshaller(XmlGroupsImpl impl, UnmarshallingContext context) {
        super(context, "----");
        this.impl = impl;
    }

    public XmlGroupsImplUnmarshaller(XmlGroupsImpl impl, UnmarshallingContext context, int state) {
        this(impl, context);
        // Lets the parent resume this handler at a given state instead of 0.
        this.state = state;
    }

    public final XmlGroupsImpl impl;
    public Object owner() {
        return impl;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        // State 0 is first moved to 3 and the switch rerun, so the first group start is handled
        // exactly like every later one.
        dispatch:
        while (true) {
            switch (state) {
                default:
                    break dispatch;
                case 3: // '\003'
                    if ("group" == ___local
 && "" == ___uri) {
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return ;
                    }
                    // A non-group element in state 3 belongs to the parent, so control goes back
                    // to the parent together with the event.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                case 0: // '\0'
                    break;
            }
            state = 3;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        dispatch:
        while (true) {
            switch (state) {
                case 3: // '\003'
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                // Only the matching group end tag finishes an entry; any other end tag in state 2
                // goes to the base handler.
                case 2: // '\002'
                    if ("group" == ___local
 && "" == ___uri) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break dispatch;
                default:
                    break dispatch;
                case 0: // '\0'
                    break;
            }
            // Reached only from state 0. When no group has been seen, as with an empty groups
            // element, the end tag reverts to the parent and _GroupList gets nothing.
            state = 3;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case 3: // '\003'
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                break;
            default:
                super.enterAttribute(___uri, ___local, ___qname);
                break;
            case 0: // '\0'
                // An attribute event before any group means this content is already over, so state
                // jumps to 3 and the event goes to the parent.
                state = 3;
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                break;
        }
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case 3: // '\003'
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                break;
            default:
                super.leaveAttribute(___uri, ___local, ___qname);
                break;
            case 0: // '\0'
                state = 3;
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                break;
        }
    }

    public void handleText(String value) throws SAXException {
        try {
            switch (state) {
                // Each group's text is taken only once; text arriving in state 2 falls to default
                // and is dropped.
                case 1: // '\001'
                    eatText0(value);
                    state = 2;
                    break;
                case 3: // '\003'
                    revertToParentFromText(value);
                    break;
                default:
                    break;
                case 0: // '\0'
                    state = 3;
                    revertToParentFromText(value);
                    break;
            }
        } catch (RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

    private void eatText0(String value)
        throws SAXException
    {
        try {
            // Any exception from the add is passed to handleParseConversionException instead of
            // propagating from here.
            impl._GroupList.add(value);
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }


}
