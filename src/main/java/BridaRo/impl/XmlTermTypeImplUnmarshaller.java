/*
 * Reads a term's content from SAX-style events into a XmlTermTypeImpl as a strict sequence: an
 * Attribute, an Operator and a Value element, each holding text, in that order and each one
 * required. Each start tag pushes its attributes and moves to the state inside the element. The
 * text is stored and moves to the state at the element's end. The matching end tag pops the
 * attributes and moves to the state for the next element. In state 9 the term is complete, and
 * every further event is replayed to the parent handler.
 */
package BridaRo.impl;

import XmlSchema.generated.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Jaxb UnmarshallingEventHandler implementation for element BridaRo.XmlTermTypeImpl. States: 0
 * before Attribute, 1 inside it, 2 at its end, 3 before Operator, 4 inside it, 5 at its end, 6
 * before Value, 7 inside it, 8 at its end, 9 done.
 */
public class XmlTermTypeImplUnmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    public final XmlTermTypeImpl term;

    public XmlTermTypeImplUnmarshaller(XmlTermTypeImpl t, UnmarshallingContext context) {
        super(context, "----------");
        this.term = t;
    }

    /**
     * Lets the caller start the handler at a given state instead of 0.
     */
    public XmlTermTypeImplUnmarshaller(XmlTermTypeImpl t, UnmarshallingContext context, int startState) {
        this(t, context);
        this.state = startState;
    }

    public Object owner() {
        return term;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        switch (this.state) {
            case(0):
                // Example: for <Attribute>A</Attribute><Operator>=</Operator><Value>5</Value> the
                // state runs 0, 1, 2, 3, 4, 5, 6, 7, 8 and ends at 9, leaving _Attribute "A",
                // _Operator "=" and _Value "5".
                if (("Attribute" == ___local)&&("" == ___uri)) {
                    this.context.pushAttributes(__atts, true);
                    this.state = 1;
                    return ;
                }
                // An element that is out of order, or one that stands where a missing element
                // should be, is not skipped here: it falls to super.enterElement.
                break;
            case(3):
                if (("Operator" == ___local)&&("" == ___uri)) {
                    this.context.pushAttributes(__atts, true);
                    this.state = 4;
                    return ;
                }
                break;
            case(6):
                if (("Value" == ___local)&&("" == ___uri)) {
                    this.context.pushAttributes(__atts, true);
                    this.state = 7;
                    return ;
                }
                break;
            case(9):
                // Once Value has ended, the next event belongs to the parent, so this handler
                // gives up control and passes the event back.
                this.revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return ;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (this.state) {
            case(2):
                if (("Attribute" == ___local)&&("" == ___uri)) {
                    // Each pop balances the push made by the same element's start tag, which keeps
                    // the context's attribute stack aligned.
                    this.context.popAttributes();
                    this.state = 3;
                    return ;
                }
                break;
            case(5):
                if (("Operator" == ___local)&&("" == ___uri)) {
                    this.context.popAttributes();
                    this.state = 6;
                    return ;
                }
                break;
            case(8):
                if (("Value" == ___local)&&("" == ___uri)) {
                    this.context.popAttributes();
                    this.state = 9;
                    return ;
                }
                break;
            case(9):
                this.revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return ;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (this.state) {
            case(9):
                this.revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (this.state) {
            case(9):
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
                    // One text event is taken per element. The state moves on at once, so the end
                    // tag is expected next.
                    term._Attribute = value;
                    this.state = 2;
                    return ;
                case(4):
                    term._Operator = value;
                    this.state = 5;
                    return ;
                case(7):
                    term._Value = value;
                    this.state = 8;
                    return ;
                case(9):
                    this.revertToParentFromText(value);
                    return ;
            }
        } catch (RuntimeException e) {
            // A RuntimeException raised while the text is stored is reported, together with the
            // text, through handleUnexpectedTextException.
            handleUnexpectedTextException(value, e);
        }
    }

}
