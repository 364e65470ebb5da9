/*
 * Fills one OrderImpl from parser events as a state machine over the inherited state field, using
 * states 0 to 18. States 0 to 8 collect the optional requestedProcedureId, accession and pacsKey
 * attributes in that order. States 9 to 17 require report, history and impression elements in that
 * sequence and store the text of each. State 18 hands every further event back to the parent
 * handler. All five event methods read and advance the same state, and every eatText method writes
 * one field of _impl directly.
 */
package GartaTro.impl;

import XmlSchema.generated.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

// Element and attribute names are interned by the unmarshalling context, so they are compared by identity.
public class OrderImplUnmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{


    public OrderImplUnmarshaller(OrderImpl impl, UnmarshallingContext context) {
        super(context, "-------------------");
        _impl = impl;
    }

    /**
     * Lets a caller enter the machine part-way through; for example, startState 9 skips attribute
     * collection and expects the report element first.
     */
    public OrderImplUnmarshaller(OrderImpl impl, UnmarshallingContext context, int startState) {
        this(impl, context);
        state = startState;
    }

    /**
     * The object being filled: every eatText method writes into it, and owner() exposes it.
     */
    public final OrderImpl _impl;

    public Object owner() {
        return _impl;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        // Position of an attribute in the context's current attribute set, or a negative value
        // when that attribute is absent.
        int idx;
        while (true) {
            switch (state) {
                // Only a report element with no namespace URI is accepted here. Its attributes are
                // pushed onto the context, and the matching case in leaveElement pops them. The
                // machine then waits in state 10 for the element's text.
                case  9  :
                    if (("report" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 10;
                        return ;
                    }
                    break;
                case  12  :
                    if (("history" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 13;
                        return ;
                    }
                    break;
                // Once impression has closed, any further element belongs to the parent, so
                // control is handed back together with this event.
                case  18  :
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                // States 0, 3 and 6 harvest attributes lazily. For <Order accession="A1"> followed
                // by <report>: state 0 finds no requestedProcedureId and moves to 3. State 3 eats
                // "A1" into _Accession and moves to 6. State 6 finds no pacsKey and moves to 9,
                // where the loop matches report.
                case  0  :
                    idx = context.getAttribute("", "requestedProcedureId");
                    if (idx >= 0) {
                        eatText1(context.eatAttribute(idx));
                        state = 3;
                    } else {
                        state = 3;
                    }
                    // continue re-runs the switch with the new state instead of returning, so one
                    // event can walk through several attribute states before it is matched.
                    continue;
                case  3  :
                    idx = context.getAttribute("", "accession");
                    if (idx >= 0) {
                        eatText2(context.eatAttribute(idx));
                        state = 6;
                    } else {
                        state = 6;
                    }
                    continue;
                case  15  :
                    if (("impression" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 16;
                        return ;
                    }
                    break;
                case  6  :
                    idx = context.getAttribute("", "pacsKey");
                    if (idx >= 0) {
                        eatText0(context.eatAttribute(idx));
                        state = 9;
                    } else {
                        state = 9;
                    }
                    continue;
            }
            // In a state that expects a particular element, any other name reaches the base class
            // handler instead of advancing the machine.
            super.enterElement(___uri, ___local, ___qname, __atts);
            break;
        }
    }

    /**
     * Stores the pacsKey text exactly as received, with no whitespace processing or parsing.
     */
    private void eatText0(String value)
        throws SAXException
    {
        try {
            _impl._PacsKey = value;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    /**
     * Only the text of the first handleText call in state 10 lands here; the machine then moves to
     * 11, where further text is dropped.
     */
    private void eatText5(String value)
        throws SAXException
    {
        try {
            _impl._Report = value;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    /**
     * Stores the accession text unchanged, whether it came from an attribute event or from a lazy
     * harvest.
     */
    private void eatText2(String value)
        throws SAXException
    {
        try {
            _impl._Accession = value;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    /**
     * Stores the requestedProcedureId text unchanged.
     */
    private void eatText1(String value)
        throws SAXException
    {
        try {
            _impl._RequestedProcedureId = value;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    /**
     * Mirrors enterElement: the closing report, history and impression tags pop their attributes
     * and step to 12, 15 and 18.
     */
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int idx;
        while (true) {
            switch (state) {
                // There is no case for 10, 13 or 16. An element that closes without any text
                // event, such as <report/>, therefore reaches the base class instead of advancing.
                case  11  :
                    if (("report" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 12;
                        return ;
                    }
                    break;
                case  14  :
                    if (("history" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 15;
                        return ;
                    }
                    break;
                case  18  :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                // This case performs the same lazy harvest as in enterElement. The loop then
                // reaches state 9, which has no case here, so the base class receives the event.
                case  0  :
                    idx = context.getAttribute("", "requestedProcedureId");
                    if (idx >= 0) {
                        eatText1(context.eatAttribute(idx));
                        state = 3;
                    } else {
                        state = 3;
                    }
                    continue;
                case  3  :
                    idx = context.getAttribute("", "accession");
                    if (idx >= 0) {
                        eatText2(context.eatAttribute(idx));
                        state = 6;
                    } else {
                        state = 6;
                    }
                    continue;
                case  17  :
                    if (("impression" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 18;
                        return ;
                    }
                    break;
                case  6  :
                    idx = context.getAttribute("", "pacsKey");
                    if (idx >= 0) {
                        eatText0(context.eatAttribute(idx));
                        state = 9;
                    } else {
                        state = 9;
                    }
                    continue;
            }
            super.leaveElement(___uri, ___local, ___qname);
            break;
        }
    }

    /**
     * In states 0, 3 and 6, a matching name moves the machine to 1, 4 or 7 to await its text, and
     * any other name skips that slot. For example, pacsKey arriving in state 0 skips through 3 to
     * 6 and is matched there. By contrast, accession arriving after pacsKey finds state 9 and
     * reaches the base class.
     */
    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        while (true) {
            switch (state) {
                case  18  :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                case  0  :
                    if (("requestedProcedureId" == ___local)&&("" == ___uri)) {
                        state = 1;
                        return ;
                    }
                    state = 3;
                    continue;
                case  3  :
                    if (("accession" == ___local)&&("" == ___uri)) {
                        state = 4;
                        return ;
                    }
                    state = 6;
                    continue;
                case  6  :
                    if (("pacsKey" == ___local)&&("" == ___uri)) {
                        state = 7;
                        return ;
                    }
                    state = 9;
                    continue;
            }
            super.enterAttribute(___uri, ___local, ___qname);
            break;
        }
    }

    /**
     * States 2, 5 and 8 close the attribute whose text was just stored and step to the next
     * attribute slot. An attribute that ends with no text event leaves the machine in 1, 4 or 7,
     * which have no case here, so the base class receives it.
     */
    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int idx;
        while (true) {
            switch (state) {
                case  18  :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                case  0  :
                    idx = context.getAttribute("", "requestedProcedureId");
                    if (idx >= 0) {
                        eatText1(context.eatAttribute(idx));
                        state = 3;
                    } else {
                        state = 3;
                    }
                    continue;
                case  2  :
                    if (("requestedProcedureId" == ___local)&&("" == ___uri)) {
                        state = 3;
                        return ;
                    }
                    break;
                case  3  :
                    idx = context.getAttribute("", "accession");
                    if (idx >= 0) {
                        eatText2(context.eatAttribute(idx));
                        state = 6;
                    } else {
                        state = 6;
                    }
                    continue;
                case  5  :
                    if (("accession" == ___local)&&("" == ___uri)) {
                        state = 6;
                        return ;
                    }
                    break;
                case  6  :
                    idx = context.getAttribute("", "pacsKey");
                    if (idx >= 0) {
                        eatText0(context.eatAttribute(idx));
                        state = 9;
                    } else {
                        state = 9;
                    }
                    continue;
                case  8  :
                    if (("pacsKey" == ___local)&&("" == ___uri)) {
                        state = 9;
                        return ;
                    }
                    break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
            break;
        }
    }

    /**
     * Any RuntimeException raised while a step runs is passed, together with the offending text,
     * to handleUnexpectedTextException.
     */
    public void handleText(String value)
        throws SAXException
    {
        try {
            int idx;
            while (true) {
                switch (state) {
                    case  0  :
                        idx = context.getAttribute("", "requestedProcedureId");
                        if (idx >= 0) {
                            eatText1(context.eatAttribute(idx));
                            state = 3;
                        } else {
                            state = 3;
                        }
                        continue;
                    // States 1, 4 and 7 take attribute text, and states 10, 13 and 16 take element
                    // text. Each stores the text and moves one state on.
                    case  1  :
                        eatText1(value);
                        state = 2;
                        return ;
                    case  3  :
                        idx = context.getAttribute("", "accession");
                        if (idx >= 0) {
                            eatText2(context.eatAttribute(idx));
                            state = 6;
                        } else {
                            state = 6;
                        }
                        continue;
                    // After impression has closed, text belongs to the parent and is handed back.
                    case  18  :
                        revertToParentFromText(value);
                        return ;
                    case  10  :
                        eatText5(value);
                        state = 11;
                        return ;
                    case  4  :
                        eatText2(value);
                        state = 5;
                        return ;
                    case  16  :
                        eatText3(value);
                        state = 17;
                        return ;
                    case  7  :
                        eatText0(value);
                        state = 8;
                        return ;
                    case  13  :
                        eatText4(value);
                        state = 14;
                        return ;
                    case  6  :
                        idx = context.getAttribute("", "pacsKey");
                        if (idx >= 0) {
                            eatText0(context.eatAttribute(idx));
                            state = 9;
                        } else {
                            state = 9;
                        }
                        continue;
                }
                // Text in any state without a case is discarded here without reaching the base
                // class. Examples are whitespace between </report> and <history> in state 12, or a
                // second text event in state 11.
                break;
            }
        } catch (RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

    /**
     * Stores the impression text unchanged; it is reached only from state 16.
     */
    private void eatText3(String value)
        throws SAXException
    {
        try {
            _impl._Impression = value;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    /**
     * Stores the history text unchanged; it is reached only from state 13.
     */
    private void eatText4(String value)
        throws SAXException
    {
        try {
            _impl._History = value;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

}
