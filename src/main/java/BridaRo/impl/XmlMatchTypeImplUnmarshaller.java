/*
 * Reads a match type's content from SAX-style events into a XmlMatchTypeImpl, working as a state
 * machine; XmlMatchExpressionImpl's handler spawns it. The text of an optional Name element sets
 * _Name. For each Clause element, a child handler is spawned on the Term child, and its object is
 * appended to _Clause. In states 3 and 6 the content may end, and there every event is handed back
 * to the parent handler through the revertToParent calls.
 */
package BridaRo.impl;

import XmlSchema.generated.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Jaxb UnmarshallingEventHandler implementation for element BridaRo.XmlMatchTypeImpl. States: 0
 * before Name, 1 inside it, 2 at its end, 3 after Name (done, or a Clause), 4 inside a Clause,
 * 5 after the clause's terms, 6 after a Clause (done, or another).
 */
public class XmlMatchTypeImplUnmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    public final XmlMatchTypeImpl match;

    public XmlMatchTypeImplUnmarshaller(XmlMatchTypeImpl m, UnmarshallingContext context) {
        super(context, "-------");
        this.match = m;
    }

    /**
     * Lets the caller start the handler at a given state instead of 0.
     */
    public XmlMatchTypeImplUnmarshaller(XmlMatchTypeImpl m, UnmarshallingContext context, int startState) {
        this(m, context);
        this.state = startState;
    }

    public Object owner() {
        return match;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        switch (this.state) {
            case(0):
                if (("Name" == ___local)&&("" == ___uri)) {
                    this.context.pushAttributes(__atts, true);
                    this.state = 1;
                    return ;
                }
                // The name is optional: go on as after it.
                this.state = 3;
                // Dispatching again in state 3 checks the same element as a Clause and, if it is
                // not one, hands it to the parent. For example, content that holds only Clause
                // elements goes from state 0 to 3 to 4.
                enterElement(___uri, ___local, ___qname, __atts);
                return ;
            case(3):
            case(6):
                if (("Clause" == ___local)&&("" == ___uri)) {
                    this.context.pushAttributes(__atts, false);
                    this.state = 4;
                    return ;
                }
                // Any other element ends this content: the handler gives up control and replays
                // the event to its parent.
                this.revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return ;
            case(4):
                if (("Term" == ___local)&&("" == ___uri)) {
                    // The object that the spawned child creates for the Term element is appended
                    // to the clause list. This handler resumes in state 5 when the child hands
                    // control back.
                    this.match._Clause.add(((XmlClauseTypeImpl) this.spawnChildFromEnterElement((XmlClauseTypeImpl.class), 5, ___uri, ___local, ___qname, __atts)));
                    return ;
                }
                break;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (this.state) {
            case(0):
                // Empty content: with no Name and no Clause, the end tag moves the handler to
                // state 3 and is handed to the parent when dispatched again.
                this.state = 3;
                leaveElement(___uri, ___local, ___qname);
                return ;
            case(2):
                if (("Name" == ___local)&&("" == ___uri)) {
                    this.context.popAttributes();
                    this.state = 3;
                    return ;
                }
                break;
            case(5):
                if (("Clause" == ___local)&&("" == ___uri)) {
                    // The pop balances the push made by the Clause start tag. State 6 accepts
                    // another Clause or the end of the content.
                    this.context.popAttributes();
                    this.state = 6;
                    return ;
                }
                break;
            case(3):
            case(6):
                this.revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return ;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (this.state) {
            case(3):
            case(6):
                this.revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (this.state) {
            case(3):
            case(6):
                this.revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    public void handleText(String value)
        throws SAXException
    {
        try {
            switch (this.state) {
                case(1):
                    // Only one text event is taken for the name. The state moves to 2 at once,
                    // where the Name end tag is expected.
                    match._Name = value;
                    this.state = 2;
                    return ;
                case(3):
                case(6):
                    this.revertToParentFromText(value);
                    return ;
            }
        } catch (RuntimeException e) {
            // A RuntimeException thrown while the text is stored is passed with the text to
            // handleUnexpectedTextException and does not escape from this method.
            handleUnexpectedTextException(value, e);
        }
    }

}
