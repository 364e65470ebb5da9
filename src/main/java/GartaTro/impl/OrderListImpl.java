/*
 * Holds the orders of a report: an optional numberOfOrders count and a list that the unmarshaller
 * fills with OrderImpl objects. createUnmarshaller returns the OrderListImplUnmarshaller that
 * writes the public fields while reading. When writing, the count becomes an attribute and each
 * list entry an Order element.
 */
package GartaTro.impl;

import GartaTro.OrderList;

import XmlSchema.generated.impl.runtime.UnmarshallableObject;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;
import XmlSchema.generated.impl.runtime.UnmarshallingEventHandler;
import XmlSchema.generated.impl.runtime.Util;
import XmlSchema.generated.impl.runtime.ValidatableObject;
import XmlSchema.generated.impl.runtime.XMLSerializable;
import XmlSchema.generated.impl.runtime.XMLSerializer;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.util.ListImpl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.DatatypeConverter;

import org.xml.sax.SAXException;

/**
 * The orders of a report: the numberOfOrders attribute and Order elements.
 */
public class OrderListImpl
    implements OrderList, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Records whether the count was ever set, since the int alone cannot tell an explicit 0 from
     * an absent attribute. setNumberOfOrders and the unmarshaller both set it.
     */
    public boolean has_NumberOfOrders;
    public int _NumberOfOrders;
    /**
     * getOrderList returns this same list, so callers change the orders through it. Each entry
     * must be a JAXBObject for the casts in serializeElementBody to succeed.
     */
    public ListImpl _OrderList = new ListImpl(new ArrayList());
    public final static java.lang.Class version = (JAXBVersion.class);

    /**
     * Returns 0 when the count was never set; has_NumberOfOrders tells that case apart from an
     * explicit 0.
     */
    public int getNumberOfOrders() {
        return _NumberOfOrders;
    }

    /**
     * The stored count is taken as given and is not derived from the size of _OrderList.
     */
    public void setNumberOfOrders(int value) {
        _NumberOfOrders = value;
        has_NumberOfOrders = true;
    }

    public List getOrderList() {
        return _OrderList;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new OrderListImplUnmarshaller(this, context);
    }

    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        // For each entry, an Order element is written with the child's namespace declarations,
        // then its attributes, then its body.
        for (int idx = 0, len = _OrderList.size(); idx!= len; idx++) {
            context.startElement("", "Order");
            context.childAsURIs(((JAXBObject) _OrderList.get(idx)));
            context.endNamespaceDecls();
            context.childAsAttributes(((JAXBObject) _OrderList.get(idx)));
            context.endAttributes();
            context.childAsElementBody(((JAXBObject) _OrderList.get(idx)));
            context.endElement();
        }
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        // A freshly built object writes no numberOfOrders attribute, even though getNumberOfOrders
        // returns 0.
        if (has_NumberOfOrders) {
            context.startAttribute("", "numberOfOrders");
            try {
                context.text(DatatypeConverter.printInt(_NumberOfOrders));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
    }

    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        serializeElementBody(context);
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return (GartaTro.OrderList.class);
    }

    /** No schema fragment is held for this type, so it cannot be validated on its own. */
    public DocumentDeclaration createRawValidator() {
        throw new UnsupportedOperationException("No schema fragment for " + getPrimaryInterface().getName());
    }

}
