/*
 * Builds an XmlClauseTypeImpl from parsing events with a small state machine. In state 0, a Term
 * start tag saves its attributes and moves to state 1. In state 1, an Attribute element spawns an
 * XmlTermTypeImpl child, appends it to the clause's term list and resumes in state 2. A Term end
 * tag then restores the attributes and moves to state 3, where another Term repeats the cycle and
 * any other event hands control back to the parent handler. Events no case handles go to the
 * superclass.
 */
package BridaRo.impl;

import XmlSchema.generated.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Jaxb UnmarshallingEventHandler implementation for element BridaRo.XmlClauseTypeImpl
 */
public class XmlClauseTypeImplUnmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    /**
     * The clause being filled; owner() reports it to the runtime.
     */
    public final XmlClauseTypeImpl clause;

    public XmlClauseTypeImplUnmarshaller(XmlClauseTypeImpl c, UnmarshallingContext context) {
        super(context, "----");
        this.clause = c;
    }

    /**
     * Lets a caller resume parsing at a chosen state instead of the default one.
     */
    public XmlClauseTypeImplUnmarshaller(XmlClauseTypeImpl c, UnmarshallingContext context, int startState) {
        this(c, context);
        this.state = startState;
    }

    public Object owner() {
        return clause;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        switch (this.state) {
            case(3):
                if (("Term" == ___local)&&("" == ___uri)) {
                    // The attributes stay on the context stack until the matching Term end tag
                    // pops them in leaveElement.
                    this.context.pushAttributes(__atts, false);
                    this.state = 1;
                    return ;
                }
                this.revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return ;
            case(1):
                if (("Attribute" == ___local)&&("" == ___uri)) {
                    // The child handler parses the term and returns here in state 2, and the
                    // finished child is what gets appended.
                    this.clause._Term.add(((XmlTermTypeImpl) this.spawnChildFromEnterElement((XmlTermTypeImpl.class), 2, ___uri, ___local, ___qname, __atts)));
                    return ;
                }
                break;
            case(0):
                if (("Term" == ___local)&&("" == ___uri)) {
                    this.context.pushAttributes(__atts, false);
                    this.state = 1;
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
            case(3):
                this.revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return ;
            case(2):
                if (("Term" == ___local)&&("" == ___uri)) {
                    this.context.popAttributes();
                    // State 3 accepts a further Term or yields to the parent, so a clause reads
                    // one or more Term elements.
                    this.state = 3;
                    return ;
                }
                break;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (this.state) {
            case(3):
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
                this.revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    public void handleText(String value)
        throws SAXException
    {
        try {
            // Only state 3 handles text, by reverting to the parent. Text in other states is not
            // passed to the superclass, and runtime errors are routed to
            // handleUnexpectedTextException.
            switch (this.state) {
                case(3):
                    this.revertToParentFromText(value);
                    return ;
            }
        } catch (RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

}
