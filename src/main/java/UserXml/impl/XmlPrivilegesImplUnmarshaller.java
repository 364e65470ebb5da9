/*
 * Reads the privilege entries inside a privileges container from SAX-style events and appends each
 * one's text to impl._PrivilegeList, converted by UserConverter.parseStringToPrivilege. The field
 * state drives the work. State 0 is the start, 1 is inside a privilege element waiting for its
 * text, 2 is after that text, and 3 is between elements. In states 0 and 3, any event other than
 * another privilege start tag hands control back to the parent handler, so the list may get no
 * entries at all.
 */
package UserXml.impl;

import XmlSchema.User.UserConverter;
import XmlSchema.generated.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XmlPrivilegesImplUnmarshaller extends AbstractUnmarshallingEventHandlerImpl {
    public XmlPrivilegesImplUnmarshaller(XmlPrivilegesImpl impl, UnmarshallingContext context) {
        super(context, "----");
        this.impl = impl;
    }

    /**
     * Begins in the given state rather than 0. A number outside 0 to 3 sends element and attribute
     * events to the base class and ignores text.
     */
    public XmlPrivilegesImplUnmarshaller(XmlPrivilegesImpl impl, UnmarshallingContext context, int state) {
        this(impl, context);
        this.state = state;
    }

    /**
     * The object whose privilege list receives each parsed entry; owner() returns it.
     */
    public final XmlPrivilegesImpl impl;

    public Object owner() {
        return this.impl;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException {
        // The loop lets one event be checked again after a state change: state 0 moves to 3 and
        // continues, so both states share the same privilege check.
        do {
            switch (this.state) {
                case 0:
                    // The strings are compared by reference, so this matches only when the
                    // incoming local name and URI are the same String objects as these literals.
                    // Only names with an empty namespace URI are accepted.
                    if (("privilege" == ___local)
                            && ("" == ___uri)) {
                        // The attributes pushed here are popped again by the leaveElement branch
                        // for state 2, which keeps the context's attribute stack balanced.
                        context.pushAttributes(__atts, true);
                        this.state = 1;
                        return;
                    }
                    // No privilege at the start: the list stays empty, and state 3 passes the same
                    // event on to the parent.
                    this.state = 3;
                    continue;
                case 3:
                    if (("privilege" == ___local)
                            && ("" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        this.state = 1;
                        return;
                    }
                    // Any element other than privilege ends the list, and the parent receives that
                    // same start tag.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return;
                default:
                    super.enterElement(___uri, ___local, ___qname, __atts);
                    return;

            }
        } while (true);
    }

    public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException {
        do {
            switch (this.state) {
                case 0:
                    this.state = 3;
                    continue;
                // The closing privilege tag after its text pops the attributes pushed on entry,
                // then waits for another privilege or the end of the list.
                case 2:
                    if (("privilege" == ___local)
                            && ("" == ___uri)) {
                        context.popAttributes();
                        this.state = 3;
                        return;
                    }
                    // A different closing tag in state 2 goes to the base class.
                    super.leaveElement(___uri, ___local, ___qname);
                    return;
                case 3:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return;
                default:
                    super.leaveElement(___uri, ___local, ___qname);
                    return;

            }
        } while (true);
    }

    public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException {
        do {
            switch (this.state) {
                case 0:
                    this.state = 3;
                    continue;
                case 3:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return;
                default:
                    super.enterAttribute(___uri, ___local, ___qname);
                    return;

            }
        } while (true);
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException {
        do {
            switch (this.state) {
                case 0:
                    this.state = 3;
                    continue;
                case 3:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return;
                default:
                    super.leaveAttribute(___uri, ___local, ___qname);
                    return;

            }
        } while (true);
    }

    /**
     * Text is used only in state 1. That case falls through to default after moving to 2, so text
     * in state 2, or in any state not listed, returns with no effect. Runtime failures outside the
     * conversion, such as in the parent's text handling, go to handleUnexpectedTextException.
     */
    public void handleText(String value)
            throws SAXException {
        try {
            do {
                switch (this.state) {
                    case 0:
                        this.state = 3;
                        continue;
                    case 3:
                        this.revertToParentFromText(value);
                        return;
                    case 1:
                        eatText0(value);
                        this.state = 2;
                    default:
                        return;
                }
            } while (true);
        } catch (RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

    /**
     * Adds one entry for each privilege element, in document order. If the conversion throws any
     * Exception, nothing is added and the exception is passed to handleParseConversionException.
     */
    private void eatText0(String value) throws SAXException {

        try {
            impl._PrivilegeList.add((UserConverter.parseStringToPrivilege((value))));
        } catch (Exception e) {
            handleParseConversionException(e);
        }

    }


}
