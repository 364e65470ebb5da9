/*
 * Maps an XML element to a Java object and back. The element has an optional numberOfOrderHeaders
 * integer attribute, an optional studyDateLabel string attribute and a sequence of OrderHeader
 * child elements. On output, serializeAttributes writes the attributes only when they are set, and
 * serializeElementBody wraps each list entry in an OrderHeader element, handing its URIs,
 * attributes and body to the child. On input, the nested Unmarshaller is a state machine driven by
 * parse events: it first consumes the attributes pending on the context, then spawns an
 * OrderHeaderImpl handler per OrderHeader start tag and appends the result to the shared list. For
 * validation, a schema fragment is deserialized lazily, cached in a static field and wrapped in a
 * fresh verifier declaration on each call.
 */
package GartaTro.impl;

import XmlSchema.generated.impl.runtime.UnmarshallableObject;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;
import XmlSchema.generated.impl.runtime.UnmarshallingEventHandler;
import XmlSchema.generated.impl.runtime.ValidatableObject;
import XmlSchema.generated.impl.runtime.XMLSerializable;
import XmlSchema.generated.impl.runtime.XMLSerializer;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.util.ListImpl;

import java.util.ArrayList;

public class OrderHeaderListImpl implements GartaTro.OrderHeaderList, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {


    /**
     * Null means the studyDateLabel attribute is absent, and serializeAttributes then skips it.
     */
    public String _StudyDateLabel;
    /**
     * Marks whether _NumberOfOrderHeaders holds a real value, since an int cannot be null. The
     * setter and a successful parse set it, serializeAttributes checks it, and nothing here clears
     * it.
     */
    public boolean has_NumberOfOrderHeaders;
    /**
     * Kept apart from the list: neither setter nor unmarshaller ties it to
     * _OrderHeaderList.size().
     */
    public int _NumberOfOrderHeaders;
    /**
     * Serialization casts each entry to JAXBObject, and the unmarshaller adds only OrderHeaderImpl
     * instances.
     */
    public ListImpl _OrderHeaderList = new ListImpl(new ArrayList());

    public java.lang.String getStudyDateLabel() {
        return _StudyDateLabel;
    }

    public void setStudyDateLabel(java.lang.String value) {
        _StudyDateLabel = value;
    }

    public java.lang.Class getPrimaryInterface() {
        return GartaTro.OrderHeaderList.class;
    }

    public int getNumberOfOrderHeaders() {
        return _NumberOfOrderHeaders;
    }

    /**
     * Any value, zero included, marks the attribute present so it is written on output.
     */
    public void setNumberOfOrderHeaders(int value) {
        _NumberOfOrderHeaders = value;
        has_NumberOfOrderHeaders = true;
    }

    public void serializeURIs(XMLSerializer context)
            throws org.xml.sax.SAXException {
    }

    /**
     * Each entry becomes an OrderHeader element in the empty namespace, following the serializer's
     * order: start tag, URIs, end of namespace declarations, attributes, end of attributes, body,
     * end tag. An empty list writes nothing.
     */
    public void serializeElementBody(XMLSerializer context)
            throws org.xml.sax.SAXException {
        int idx = 0;
        int len = _OrderHeaderList.size();
        while (idx != len) {
            context.startElement("", "OrderHeader");
            context.childAsURIs(((JAXBObject) _OrderHeaderList.get(idx)));
            context.endNamespaceDecls();
            context.childAsAttributes(((JAXBObject) _OrderHeaderList.get(idx)));
            context.endAttributes();
            // idx++ advances only here, so all three child calls above act on the same entry
            // before moving to the next.
            context.childAsElementBody(((JAXBObject) _OrderHeaderList.get((idx++))));
            context.endElement();
        }
    }

    /**
     * Returns the live list, so entries callers add or remove are exactly what
     * serializeElementBody writes.
     */
    public java.util.List getOrderHeaderList() {
        return _OrderHeaderList;
    }

    /**
     * numberOfOrderHeaders is written before studyDateLabel, each only when set.
     */
    public void serializeAttributes(XMLSerializer context)
            throws org.xml.sax.SAXException {
        if (has_NumberOfOrderHeaders) {
            context.startAttribute("", "numberOfOrderHeaders");
            try {
                // A conversion failure goes to the runtime Util handler; if that handler returns,
                // the attribute is still closed below.
                context.text(javax.xml.bind.DatatypeConverter.printInt(_NumberOfOrderHeaders));
            } catch (java.lang.Exception e) {
                XmlSchema.generated.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (_StudyDateLabel != null) {
            context.startAttribute("", "studyDateLabel");
            try {
                context.text(_StudyDateLabel);
            } catch (java.lang.Exception e) {
                XmlSchema.generated.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new OrderHeaderListImpl.Unmarshaller(this, context);
    }

    /**
     * Writes each entry with the same sequence of serializer calls as serializeElementBody.
     */
    public void serializeAttributeBody(XMLSerializer context)
            throws org.xml.sax.SAXException {
        int idx = 0;
        int len = _OrderHeaderList.size();
        while (idx != len) {
            context.startElement("", "OrderHeader");
            context.childAsURIs(((JAXBObject) _OrderHeaderList.get(idx)));
            context.endNamespaceDecls();
            context.childAsAttributes(((JAXBObject) _OrderHeaderList.get(idx)));
            context.endAttributes();
            context.childAsElementBody(((JAXBObject) _OrderHeaderList.get((idx++))));
            context.endElement();
        }
    }

    private static final java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return GartaTro.OrderHeaderList.class;
    }

    public static final java.lang.Class version = (JAXBVersion.class);
    private static com.sun.msv.grammar.Grammar schemaFragment;

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // the schema grammar is deserialized once and shared by all instances
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize(
                    "");
        }
        // Each call wraps the one cached grammar in a new declaration object.
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }


    /**
     * States: 0 start, where pending attributes are read; 1 between order headers; 10 and 11
     * inside the numberOfOrderHeaders and studyDateLabel attributes, 12 and 13 after their text;
     * 2 inside an OrderHeader element before its content; 3 after its content.
     */
    public static class Unmarshaller
        extends XmlSchema.generated.impl.runtime.AbstractUnmarshallingEventHandlerImpl
    {

        /**
         * The object being filled in; owner() hands it to the runtime.
         */
        private final OrderHeaderListImpl _impl;

        public Unmarshaller(OrderHeaderListImpl impl, UnmarshallingContext context) {
            super(context, "--------------");
            _impl = impl;
        }

        public Object owner() {
            return _impl;
        }

        /**
         * Called at the top of every event handler but acts only in state 0. It consumes the
         * attributes already pushed on the context for this element, then moves to state 1, so
         * later calls do nothing.
         */
        private void start()
            throws org.xml.sax.SAXException
        {
            if (state == 0) {
                int idx = context.getAttribute("", "numberOfOrderHeaders");
                if (idx >= 0) {
                    // eatAttribute removes the value from the context, so it is not handed out
                    // again.
                    eatNumberOfOrderHeaders(context.eatAttribute(idx));
                }
                idx = context.getAttribute("", "studyDateLabel");
                if (idx >= 0) {
                    _impl._StudyDateLabel = context.eatAttribute(idx);
                }
                state = 1;
            }
        }

        /**
         * Whitespace is collapsed before parsing, so " 12 " yields 12. On a parse failure the flag
         * is not set, and the error goes to handleParseConversionException.
         */
        private void eatNumberOfOrderHeaders(String value)
            throws org.xml.sax.SAXException
        {
            try {
                _impl._NumberOfOrderHeaders = javax.xml.bind.DatatypeConverter.parseInt(com.sun.xml.bind.WhiteSpaceProcessor.collapse(value));
                _impl.has_NumberOfOrderHeaders = true;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * In state 1, an OrderHeader start tag with an empty namespace pushes its attributes and
         * moves to state 2; any other element ends this object and returns the event to the parent
         * handler. In state 2, the event is replayed into a new OrderHeaderImpl handler that hands
         * control back in state 3.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            start();
            switch (state) {
                case 1:
                    if (("OrderHeader" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, false);
                        state = 2;
                        return ;
                    }
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                case 2:
                    // The child object joins the list as soon as it is spawned, before its content
                    // is read.
                    _impl._OrderHeaderList.add(((OrderHeaderImpl) spawnChildFromEnterElement((OrderHeaderImpl.class), 3, ___uri, ___local, ___qname, __atts)));
                    return ;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * In state 2, an end tag right away means an OrderHeader with no content, so the child is
         * spawned from that end tag. In state 3, the matching end tag pops the attributes pushed
         * in enterElement and returns to state 1 for the next sibling.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            start();
            switch (state) {
                case 1:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                case 2:
                    _impl._OrderHeaderList.add(((OrderHeaderImpl) spawnChildFromLeaveElement((OrderHeaderImpl.class), 3, ___uri, ___local, ___qname)));
                    return ;
                case 3:
                    if (("OrderHeader" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 1;
                        return ;
                    }
                    // A mismatched end tag in state 3 falls through to the superclass handler.
                    break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * Only in state 1 are the two known attribute names accepted, moving to 10 or 11 to await
         * their text; any other attribute goes to the parent.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            start();
            if (state == 1) {
                if (("numberOfOrderHeaders" == ___local)&&("" == ___uri)) {
                    state = 10;
                    return ;
                }
                if (("studyDateLabel" == ___local)&&("" == ___uri)) {
                    state = 11;
                    return ;
                }
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            start();
            // States 12 and 13 return to 1 only when the closing attribute matches the one whose
            // text was just read.
            switch (state) {
                case 12:
                    if (("numberOfOrderHeaders" == ___local)&&("" == ___uri)) {
                        state = 1;
                        return ;
                    }
                    break;
                case 13:
                    if (("studyDateLabel" == ___local)&&("" == ___uri)) {
                        state = 1;
                        return ;
                    }
                    break;
                case 1:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text in states 10 and 11 fills the attribute values, and text in state 1 belongs to the
         * parent. A RuntimeException from any branch is reported with the offending text through
         * handleUnexpectedTextException.
         */
        public void handleText(String value)
            throws org.xml.sax.SAXException
        {
            try {
                start();
                switch (state) {
                    case 10:
                        eatNumberOfOrderHeaders(value);
                        state = 12;
                        return ;
                    case 11:
                        // Stored exactly as received, without the whitespace collapsing applied to
                        // the number.
                        _impl._StudyDateLabel = value;
                        state = 13;
                        return ;
                    case 1:
                        revertToParentFromText(value);
                        return ;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
