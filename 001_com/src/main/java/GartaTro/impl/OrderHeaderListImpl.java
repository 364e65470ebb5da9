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


    public String _StudyDateLabel;
    public boolean has_NumberOfOrderHeaders;
    public int _NumberOfOrderHeaders;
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

    public void setNumberOfOrderHeaders(int value) {
        _NumberOfOrderHeaders = value;
        has_NumberOfOrderHeaders = true;
    }

    public void serializeURIs(XMLSerializer context)
            throws org.xml.sax.SAXException {
        int idx = 0;
        int len = _OrderHeaderList.size();
    }

    public void serializeElementBody(XMLSerializer context)
            throws org.xml.sax.SAXException {
        int idx = 0;
        int len = _OrderHeaderList.size();
        while (idx != len) {
            context.startElement("", "OrderHeader");
            int idx_1 = idx;
            context.childAsURIs(((JAXBObject) _OrderHeaderList.get(idx_1++)));
            context.endNamespaceDecls();
            int idx_2 = idx;
            context.childAsAttributes(((JAXBObject) _OrderHeaderList.get(idx_2++)));
            context.endAttributes();
            context.childAsElementBody(((JAXBObject) _OrderHeaderList.get((idx++))));
            context.endElement();
        }
    }

    public java.util.List getOrderHeaderList() {
        return _OrderHeaderList;
    }

    public void serializeAttributes(XMLSerializer context)
            throws org.xml.sax.SAXException {
        int idx = 0;
        int len = _OrderHeaderList.size();
        if (has_NumberOfOrderHeaders) {
            context.startAttribute("", "numberOfOrderHeaders");
            try {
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

    public void serializeAttributeBody(XMLSerializer context)
            throws org.xml.sax.SAXException {
        int idx = 0;
        int len = _OrderHeaderList.size();
        while (idx != len) {
            context.startElement("", "OrderHeader");
            int idx_1 = idx;
            context.childAsURIs(((JAXBObject) _OrderHeaderList.get(idx_1++)));
            context.endNamespaceDecls();
            int idx_2 = idx;
            context.childAsAttributes(((JAXBObject) _OrderHeaderList.get(idx_2++)));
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
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

}
