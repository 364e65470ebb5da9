/*
 * Holds the report data, which is two integer version attributes and the Status,
 * ReportViewerHeader and OrderList child elements, and moves it to and from XML. Serializing
 * writes both attributes, then each child element that is not null, in that fixed order. The
 * nested handler reads the attributes on the first event it gets, then takes the three child
 * elements in any order. It hands each child to a child object's own handler and resumes when that
 * element ends. Any other element, the parent's end tag, or text in between hands control back to
 * the parent handler.
 */
package GartaTro.impl;

import GartaTro.OrderList;
import GartaTro.ReportViewerHeader;
import GartaTro.ReportViewerRoot;
import GartaTro.Status;

import XmlSchema.generated.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import XmlSchema.generated.impl.runtime.UnmarshallableObject;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;
import XmlSchema.generated.impl.runtime.UnmarshallingEventHandler;
import XmlSchema.generated.impl.runtime.Util;
import XmlSchema.generated.impl.runtime.ValidatableObject;
import XmlSchema.generated.impl.runtime.XMLSerializable;
import XmlSchema.generated.impl.runtime.XMLSerializer;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.WhiteSpaceProcessor;

import javax.xml.bind.DatatypeConverter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The report data: the schemaVersionMajor and schemaVersionMinor attributes, then the Status,
 * ReportViewerHeader and OrderList elements.
 */
public class ReportViewerRootImpl
    implements ReportViewerRoot, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    public int _SchemaVersionMajor;
    public int _SchemaVersionMinor;
    public StatusImpl _Status;
    public ReportViewerHeaderImpl _ReportViewerHeader;
    public OrderList _OrderList;
    public final static java.lang.Class version = (JAXBVersion.class);

    public int getSchemaVersionMajor() {
        return _SchemaVersionMajor;
    }

    public void setSchemaVersionMajor(int value) {
        _SchemaVersionMajor = value;
    }

    public int getSchemaVersionMinor() {
        return _SchemaVersionMinor;
    }

    public void setSchemaVersionMinor(int value) {
        _SchemaVersionMinor = value;
    }

    public Status getStatus() {
        return _Status;
    }

    public void setStatus(Status value) {
        // The cast means only StatusImpl values, or null, can be stored; any other Status
        // implementation throws ClassCastException. setReportViewerHeader follows the same rule.
        _Status = (StatusImpl) value;
    }

    public ReportViewerHeader getReportViewerHeader() {
        return _ReportViewerHeader;
    }

    public void setReportViewerHeader(ReportViewerHeader value) {
        _ReportViewerHeader = (ReportViewerHeaderImpl) value;
    }

    public OrderList getOrderList() {
        return _OrderList;
    }

    public void setOrderList(OrderList value) {
        // Stored without a cast, but serializeElementBody casts it to JAXBObject, so a value that
        // is not one fails only when written.
        _OrderList = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new ReportViewerRootImpl.Unmarshaller(context);
    }

    private static void serializeChild(XMLSerializer context, String local, JAXBObject child)
        throws SAXException
    {
        // A null child writes nothing, so an unset element is left out of the output rather than
        // written empty.
        if (child!= null) {
            context.startElement("", local);
            context.childAsURIs(child);
            context.endNamespaceDecls();
            context.childAsAttributes(child);
            context.endAttributes();
            context.childAsElementBody(child);
            context.endElement();
        }
    }

    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        serializeChild(context, "Status", _Status);
        serializeChild(context, "ReportViewerHeader", _ReportViewerHeader);
        serializeChild(context, "OrderList", ((JAXBObject) _OrderList));
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        // Both attributes are always written, even when never set; an untouched object gives
        // schemaVersionMajor="0".
        context.startAttribute("", "schemaVersionMajor");
        try {
            context.text(DatatypeConverter.printInt(_SchemaVersionMajor));
        } catch (Exception e) {
            // A conversion failure is handed to Util; if that returns, endAttribute still runs and
            // closes the attribute.
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        context.startAttribute("", "schemaVersionMinor");
        try {
            context.text(DatatypeConverter.printInt(_SchemaVersionMinor));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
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
        return (GartaTro.ReportViewerRoot.class);
    }

    /** No schema fragment is held for this type, so it cannot be validated on its own. */
    public DocumentDeclaration createRawValidator() {
        throw new UnsupportedOperationException("No schema fragment for " + getPrimaryInterface().getName());
    }

    /**
     * States: 0 start, where the attributes are read; 1 between the child elements; 2, 4 and 6
     * inside Status, ReportViewerHeader and OrderList before their content; 3, 5 and 7 after it.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(UnmarshallingContext context) {
            // One character per state, for the eight states 0 to 7.
            super(context, "--------");
        }

        public Object owner() {
            return ReportViewerRootImpl.this;
        }

        /**
         * Returns the named attribute as an int; for example, " 12 " collapses to "12" and gives
         * 12. A missing attribute gives 0, the same as a field never set. A value that does not
         * parse goes to handleParseConversionException and, if that returns, also gives 0.
         */
        private int eatInt(String local)
            throws SAXException
        {
            int idx = context.getAttribute("", local);
            if (idx >= 0) {
                try {
                    return DatatypeConverter.parseInt(WhiteSpaceProcessor.collapse(context.eatAttribute(idx)));
                } catch (Exception e) {
                    handleParseConversionException(e);
                }
            }
            return 0;
        }

        /**
         * Reads the attributes on whichever event comes first, since enterElement, leaveElement
         * and handleText each call this before their switch. The state check turns later calls
         * into no-ops, so the attributes are read once per handler.
         */
        private void start()
            throws SAXException
        {
            if (state == 0) {
                _SchemaVersionMajor = eatInt("schemaVersionMajor");
                _SchemaVersionMinor = eatInt("schemaVersionMinor");
                state = 1;
            }
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            start();
            switch (state) {
                case 1:
                    // Children may come in any order and more than once, since each end tag
                    // returns to state 1; a repeated Status replaces the earlier one.
                    if (("Status" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, false);
                        state = 2;
                        return ;
                    }
                    if (("ReportViewerHeader" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, false);
                        state = 4;
                        return ;
                    }
                    if (("OrderList" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, false);
                        state = 6;
                        return ;
                    }
                    // An element that is not one of the three ends this type's content, and the
                    // parent handler gets the event.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                case 2:
                    // The first event inside Status creates a StatusImpl whose own handler reads
                    // it. When that handler is done, this one goes on in state 3. States 4 and 6
                    // do the same for the other two children.
                    _Status = (StatusImpl) spawnChildFromEnterElement(StatusImpl.class, 3, ___uri, ___local, ___qname, __atts);
                    return ;
                case 4:
                    _ReportViewerHeader = (ReportViewerHeaderImpl) spawnChildFromEnterElement(ReportViewerHeaderImpl.class, 5, ___uri, ___local, ___qname, __atts);
                    return ;
                case 6:
                    _OrderList = (OrderListImpl) spawnChildFromEnterElement(OrderListImpl.class, 7, ___uri, ___local, ___qname, __atts);
                    return ;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            start();
            switch (state) {
                case 1:
                    // An end tag in state 1 belongs to the enclosing element, such as
                    // ReportViewer, so control goes back to the parent.
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                case 2:
                    // An end tag in state 2 means the child is empty, as in <Status/>. A child
                    // object is still created so its attributes are read, and the end tag is then
                    // matched in state 3.
                    _Status = (StatusImpl) spawnChildFromLeaveElement(StatusImpl.class, 3, ___uri, ___local, ___qname);
                    return ;
                case 4:
                    _ReportViewerHeader = (ReportViewerHeaderImpl) spawnChildFromLeaveElement(ReportViewerHeaderImpl.class, 5, ___uri, ___local, ___qname);
                    return ;
                case 6:
                    _OrderList = (OrderListImpl) spawnChildFromLeaveElement(OrderListImpl.class, 7, ___uri, ___local, ___qname);
                    return ;
                case 3:
                    // Pops the attributes pushed on the Status start tag; an end tag with another
                    // name falls through to the base handler.
                    if (("Status" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 1;
                        return ;
                    }
                    break;
                case 5:
                    if (("ReportViewerHeader" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 1;
                        return ;
                    }
                    break;
                case 7:
                    if (("OrderList" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 1;
                        return ;
                    }
                    break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void handleText(String value)
            throws SAXException
        {
            try {
                start();
                if (state == 1) {
                    // Text between the child elements is not part of this type, so it goes to the
                    // parent.
                    revertToParentFromText(value);
                    return ;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
            super.handleText(value);
        }

    }

}
