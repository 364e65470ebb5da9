/*
 * Fills an OrderListImpl from the events of the element that holds the orders: an optional
 * numberOfOrders attribute followed by zero or more Order elements. States 0 to 2 handle the
 * attribute. States 3 and 6 wait for an Order or the end of the list. State 4 is inside an Order
 * start tag, where an OrderImpl child handler is created, and state 5 waits for the Order end tag
 * after the child returns. Each OrderImpl is appended to _impl._OrderList in the same call that
 * spawns its handler, and state 6 hands any event other than a new Order back to the parent.
 */
package GartaTro.impl;

import XmlSchema.generated.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;

import com.sun.xml.bind.WhiteSpaceProcessor;

import javax.xml.bind.DatatypeConverter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

// Element and attribute names are interned by the unmarshalling context, so they are compared by identity.
public class OrderListImplUnmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{


    public OrderListImplUnmarshaller(OrderListImpl impl, UnmarshallingContext context) {
        super(context, "-------");
        _impl = impl;
    }

    /**
     * Lets a caller begin past the attribute, for example at 3 so that the first Order is expected
     * directly.
     */
    public OrderListImplUnmarshaller(OrderListImpl impl, UnmarshallingContext context, int startState) {
        this(impl, context);
        state = startState;
    }

    /**
     * The list being filled; eatText0 and every spawned child are written into it.
     */
    public final OrderListImpl _impl;

    public Object owner() {
        return _impl;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        // Position of an attribute in the context's current attribute set, or negative when it is
        // absent.
        int idx;
        while (true) {
            switch (state) {
                // Each further Order restarts the cycle at state 4, so any number of Order
                // elements in a row are accepted. Any other element ends the list and goes to the
                // parent.
                case  6  :
                    if (("Order" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, false);
                        state = 4;
                        return ;
                    }
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                // A non-Order element here means the list has no orders. State 6 then returns
                // control to the parent with this same event.
                case  3  :
                    if (("Order" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, false);
                        state = 4;
                        return ;
                    }
                    state = 6;
                    continue;
                // Inside an Order start tag, any of the three order attributes is consumed first,
                // and the event is re-sent to whichever handler the context now reports as
                // current. The case for state 4 in enterAttribute is where such an attribute event
                // spawns the OrderImpl child.
                case  4  :
                    idx = context.getAttribute("", "requestedProcedureId");
                    if (idx >= 0) {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    idx = context.getAttribute("", "accession");
                    if (idx >= 0) {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    idx = context.getAttribute("", "pacsKey");
                    if (idx >= 0) {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    // Only when the Order carries none of the three attributes does a report
                    // element spawn the child directly.
                    if (("report" == ___local)&&("" == ___uri)) {
                        // The 5 passed here is the only way into state 5, whose leaveElement case
                        // expects the closing Order tag.
                        _impl._OrderList.add(((OrderImpl) spawnChildFromEnterElement((OrderImpl.class),5,___uri, ___local, ___qname, __atts)));
                        return ;
                    }
                    break;
                // Pulls numberOfOrders from the context when no attribute events were seen for it,
                // then moves on to look for an Order.
                case  0  :
                    idx = context.getAttribute("", "numberOfOrders");
                    if (idx >= 0) {
                        eatText0(context.eatAttribute(idx));
                        state = 3;
                    } else {
                        state = 3;
                    }
                    continue;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
            break;
        }
    }

    /**
     * Whitespace is collapsed before parsing, so " 12 " yields 12. The flag is set only after
     * parseInt returns. On a parse failure, both fields keep their previous values, and the error
     * goes to handleParseConversionException.
     */
    private void eatText0(String value)
        throws SAXException
    {
        try {
            _impl._NumberOfOrders = DatatypeConverter.parseInt(WhiteSpaceProcessor.collapse(value));
            _impl.has_NumberOfOrders = true;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int idx;
        while (true) {
            switch (state) {
                case  6  :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                // An end tag in state 3 means the list closed with no Order. _OrderList stays
                // empty and state 6 hands the event to the parent.
                case  3  :
                    state = 6;
                    continue;
                // Forwards the event in the same way as the case for state 4 in enterElement. With
                // none of the three attributes present, the event reaches the base class.
                case  4  :
                    idx = context.getAttribute("", "requestedProcedureId");
                    if (idx >= 0) {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    idx = context.getAttribute("", "accession");
                    if (idx >= 0) {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    idx = context.getAttribute("", "pacsKey");
                    if (idx >= 0) {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
                case  0  :
                    idx = context.getAttribute("", "numberOfOrders");
                    if (idx >= 0) {
                        eatText0(context.eatAttribute(idx));
                        state = 3;
                    } else {
                        state = 3;
                    }
                    continue;
                // Pops the attributes pushed when the Order opened, then waits in state 6 for
                // another Order or the end of the list.
                case  5  :
                    if (("Order" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 6;
                        return ;
                    }
                    break;
            }
            super.leaveElement(___uri, ___local, ___qname);
            break;
        }
    }

    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        // At list level, an attribute other than numberOfOrders passes through 3 to 6 and is
        // handed to the parent.
        while (true) {
            switch (state) {
                case  6  :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                case  3  :
                    state = 6;
                    continue;
                // Any of the three order attributes starts a new OrderImpl child from this
                // attribute event and adds the new order to the list.
                case  4  :
                    if (("requestedProcedureId" == ___local)&&("" == ___uri)) {
                        _impl._OrderList.add(((OrderImpl) spawnChildFromEnterAttribute((OrderImpl.class),5,___uri, ___local, ___qname)));
                        return ;
                    }
                    if (("accession" == ___local)&&("" == ___uri)) {
                        _impl._OrderList.add(((OrderImpl) spawnChildFromEnterAttribute((OrderImpl.class),5,___uri, ___local, ___qname)));
                        return ;
                    }
                    if (("pacsKey" == ___local)&&("" == ___uri)) {
                        _impl._OrderList.add(((OrderImpl) spawnChildFromEnterAttribute((OrderImpl.class),5,___uri, ___local, ___qname)));
                        return ;
                    }
                    break;
                case  0  :
                    if (("numberOfOrders" == ___local)&&("" == ___uri)) {
                        state = 1;
                        return ;
                    }
                    state = 3;
                    continue;
            }
            super.enterAttribute(___uri, ___local, ___qname);
            break;
        }
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int idx;
        while (true) {
            switch (state) {
                case  6  :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                case  3  :
                    state = 6;
                    continue;
                // Closes numberOfOrders after its text was parsed, then waits for the first Order.
                // If the attribute ends with no text, state 1 has no case here and the base class
                // receives it.
                case  2  :
                    if (("numberOfOrders" == ___local)&&("" == ___uri)) {
                        state = 3;
                        return ;
                    }
                    break;
                // Forwards the event to the current handler in the same way as the other event
                // methods, once an order attribute has been consumed.
                case  4  :
                    idx = context.getAttribute("", "requestedProcedureId");
                    if (idx >= 0) {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    idx = context.getAttribute("", "accession");
                    if (idx >= 0) {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    idx = context.getAttribute("", "pacsKey");
                    if (idx >= 0) {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
                case  0  :
                    idx = context.getAttribute("", "numberOfOrders");
                    if (idx >= 0) {
                        eatText0(context.eatAttribute(idx));
                        state = 3;
                    } else {
                        state = 3;
                    }
                    continue;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
            break;
        }
    }

    public void handleText(String value)
        throws SAXException
    {
        // Any RuntimeException raised while a step runs is passed, together with the text, to
        // handleUnexpectedTextException.
        try {
            int idx;
            while (true) {
                switch (state) {
                    case  6  :
                        revertToParentFromText(value);
                        return ;
                    case  0  :
                        idx = context.getAttribute("", "numberOfOrders");
                        if (idx >= 0) {
                            eatText0(context.eatAttribute(idx));
                            state = 3;
                        } else {
                            state = 3;
                        }
                        continue;
                    // Text of the numberOfOrders attribute is parsed here. A second text event
                    // then finds state 2 and is dropped.
                    case  1  :
                        eatText0(value);
                        state = 2;
                        return ;
                    case  3  :
                        state = 6;
                        continue;
                    case  4  :
                        idx = context.getAttribute("", "requestedProcedureId");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        idx = context.getAttribute("", "accession");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        idx = context.getAttribute("", "pacsKey");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        // Text in states 2 and 5 is dropped without reaching the base class,
                        // because those states have no case. Text in state 4 is also dropped when
                        // the Order carries none of the three attributes.
                        break;
                }
                break;
            }
        } catch (RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

}
