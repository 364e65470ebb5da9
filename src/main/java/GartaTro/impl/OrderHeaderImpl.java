/*
 * Converts an order header between Java fields and XML. Thirteen fields are exposed through
 * getters and setters: three travel as attributes (pacsKey, requestedProcedureId, accession) and
 * ten as child text elements. On output, serializeAttributes writes the attributes and
 * serializeElementBody writes the elements in a fixed order, skipping the optional ones that are
 * null. On input, the nested Unmarshaller from createUnmarshaller fills the same fields and parses
 * the three date elements with ReportDateConverter. createRawValidator wraps a grammar that is
 * deserialized on first use and then cached in a static field for reuse.
 */
package GartaTro.impl;

import GartaTro.OrderHeader;

import XmlSchema.generated.impl.runtime.UnmarshallableObject;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;
import XmlSchema.generated.impl.runtime.UnmarshallingEventHandler;
import XmlSchema.generated.impl.runtime.Util;
import XmlSchema.generated.impl.runtime.ValidatableObject;
import XmlSchema.generated.impl.runtime.XMLSerializable;
import XmlSchema.generated.impl.runtime.XMLSerializer;

import XmlSchema.ReportViewer.ReportDateConverter;

import com.sun.msv.datatype.xsd.DateTimeType;
import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.WhiteSpaceProcessor;
import com.sun.xml.bind.validator.SchemaDeserializer;

import java.util.Calendar;

import javax.xml.bind.DatatypeConverter;

import org.xml.sax.SAXException;

public class OrderHeaderImpl
    implements OrderHeader, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Written as an XML date through DatatypeConverter.printDate, but read back through
     * ReportDateConverter, so the two directions use different converters.
     */
    public Calendar _StudyDate;
    public String _Description;
    public String _ReferringPhysician;
    public String _Organization;
    /**
     * Carried as the pacsKey attribute and written only when non-null.
     */
    public String _PacsKey;
    /**
     * Optional element. It is written with the MSV dateTime type, unlike _StudyDate, and is left
     * out entirely when null.
     */
    public Calendar _StudyDateTime;
    public String _Status;
    public String _ReportingMd;
    public String _RequestedProcedureId;
    public String _Accession;
    public String _Modality;
    /**
     * Optional element, handled like _StudyDateTime: dateTime output, and nothing is emitted when
     * null.
     */
    public Calendar _DictatedStudyDate;
    public String _StatusConfigKey;
    /**
     * Ties this class to JAXBVersion through a class reference.
     */
    public final static java.lang.Class version = (JAXBVersion.class);
    /**
     * Shared by every instance. It stays null until the first createRawValidator call fills it.
     */
    private static Grammar schemaFragment;

    /**
     * Returns the OrderHeader interface, the same value that getPrimaryInterface returns.
     */
    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (OrderHeader.class);
    }

    public java.util.Calendar getStudyDate() {
        return _StudyDate;
    }

    public void setStudyDate(java.util.Calendar value) {
        _StudyDate = value;
    }

    public java.lang.String getDescription() {
        return _Description;
    }

    public void setDescription(java.lang.String value) {
        _Description = value;
    }

    public java.lang.String getReferringPhysician() {
        return _ReferringPhysician;
    }

    public void setReferringPhysician(java.lang.String value) {
        _ReferringPhysician = value;
    }

    public java.lang.String getOrganization() {
        return _Organization;
    }

    public void setOrganization(java.lang.String value) {
        _Organization = value;
    }

    public java.lang.String getPacsKey() {
        return _PacsKey;
    }

    public void setPacsKey(java.lang.String value) {
        _PacsKey = value;
    }

    public java.util.Calendar getStudyDateTime() {
        return _StudyDateTime;
    }

    public void setStudyDateTime(java.util.Calendar value) {
        _StudyDateTime = value;
    }

    public java.lang.String getStatus() {
        return _Status;
    }

    public void setStatus(java.lang.String value) {
        _Status = value;
    }

    public java.lang.String getReportingMd() {
        return _ReportingMd;
    }

    public void setReportingMd(java.lang.String value) {
        _ReportingMd = value;
    }

    public java.lang.String getRequestedProcedureId() {
        return _RequestedProcedureId;
    }

    public void setRequestedProcedureId(java.lang.String value) {
        _RequestedProcedureId = value;
    }

    public java.lang.String getAccession() {
        return _Accession;
    }

    public void setAccession(java.lang.String value) {
        _Accession = value;
    }

    public java.lang.String getModality() {
        return _Modality;
    }

    public void setModality(java.lang.String value) {
        _Modality = value;
    }

    public java.util.Calendar getDictatedStudyDate() {
        return _DictatedStudyDate;
    }

    public void setDictatedStudyDate(java.util.Calendar value) {
        _DictatedStudyDate = value;
    }

    public java.lang.String getStatusConfigKey() {
        return _StatusConfigKey;
    }

    public void setStatusConfigKey(java.lang.String value) {
        _StatusConfigKey = value;
    }

    /**
     * Each call returns a new handler bound to this instance, so the parsed values land in this
     * object's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new OrderHeaderImpl.Unmarshaller(context);
    }

    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        // Elements are emitted in a fixed order. Modality, status, studyDate, description,
        // reportingMd and referringPhysician are always written, even when their field is null.
        // The other four appear only when set.
        context.startElement("", "modality");
        // Each element has no namespace declarations or attributes, so both are closed straight
        // away before the text content.
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_Modality);
        } catch (Exception e) {
            // A conversion failure is handed to Util.handlePrintConversionException together with
            // this object, rather than leaving the method directly.
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "status");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_Status);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "studyDate");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // printDate formats only the date part of the Calendar. The dateTime elements below
            // use a different formatter.
            context.text(DatatypeConverter.printDate(_StudyDate));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        // Null means absent here. The element is skipped completely rather than written empty.
        if (_StudyDateTime!= null) {
            context.startElement("", "studyDateTime");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                // The second argument of serializeJavaObject is null, so the formatter gets no
                // serialization context.
                context.text(DateTimeType.theInstance.serializeJavaObject(_StudyDateTime, null));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        context.startElement("", "description");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_Description);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "reportingMd");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_ReportingMd);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "referringPhysician");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_ReferringPhysician);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        // The optional tail is organization, then dictatedStudyDate, then statusConfigKey. Each
        // one is written only when its field is non-null.
        if (_Organization!= null) {
            context.startElement("", "organization");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(_Organization);
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        if (_DictatedStudyDate!= null) {
            context.startElement("", "dictatedStudyDate");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(DateTimeType.theInstance.serializeJavaObject(_DictatedStudyDate, null));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        // Checked after dictatedStudyDate, so this element always comes last when present.
        if (_StatusConfigKey!= null) {
            context.startElement("", "statusConfigKey");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(_StatusConfigKey);
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
    }

    /**
     * Writes the three attributes in a fixed order and skips each one whose field is null. An
     * absent attribute therefore round-trips as null.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        if (_PacsKey != null) {
            context.startAttribute("", "pacsKey");
            try {
                context.text(_PacsKey);
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (_RequestedProcedureId != null) {
            context.startAttribute("", "requestedProcedureId");
            try {
                context.text(_RequestedProcedureId);
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (_Accession != null) {
            context.startAttribute("", "accession");
            try {
                context.text(_Accession);
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
    }

    /**
     * Writes the same element sequence, in the same order, with the same null checks as
     * serializeElementBody. A change to one may need the same change in the other to keep their
     * output alike.
     */
    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "modality");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_Modality);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "status");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_Status);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "studyDate");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(DatatypeConverter.printDate(_StudyDate));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        if (_StudyDateTime!= null) {
            context.startElement("", "studyDateTime");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(DateTimeType.theInstance.serializeJavaObject(_StudyDateTime, null));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        context.startElement("", "description");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_Description);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "reportingMd");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_ReportingMd);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "referringPhysician");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_ReferringPhysician);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        if (_Organization!= null) {
            context.startElement("", "organization");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(_Organization);
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        if (_DictatedStudyDate!= null) {
            context.startElement("", "dictatedStudyDate");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(DateTimeType.theInstance.serializeJavaObject(_DictatedStudyDate, null));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        if (_StatusConfigKey!= null) {
            context.startElement("", "statusConfigKey");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(_StatusConfigKey);
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
    }

    /**
     * Its body is empty, so this type contributes no namespace URIs to the serializer.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return (OrderHeader.class);
    }

    /**
     * The first call deserializes the grammar and stores it in schemaFragment. Later calls reuse
     * it, and every call wraps it in a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }


    /**
     * Reads the attributes pacsKey, requestedProcedureId and accession and the text elements of
     * an order header.
     */
    public class Unmarshaller
        extends TextElementsUnmarshaller
    {

        /**
         * The context supplies the event stream. Field values are written through the enclosing
         * OrderHeaderImpl.
         */
        public Unmarshaller(UnmarshallingContext context) {
            super(context);
        }

        /**
         * Returns the enclosing instance that createUnmarshaller was called on, not a new object.
         */
        public Object owner() {
            return OrderHeaderImpl.this;
        }

        /**
         * Consumes the three known attributes by name.
         */
        protected void eatAttributes()
            throws SAXException
        {
            String value = eatAttribute("pacsKey");
            // Only attributes that are present overwrite a field. A missing one leaves whatever
            // value the field already had, for instance one set through a setter before
            // unmarshalling.
            if (value!= null) {
                _PacsKey = value;
            }
            value = eatAttribute("requestedProcedureId");
            if (value!= null) {
                _RequestedProcedureId = value;
            }
            value = eatAttribute("accession");
            if (value!= null) {
                _Accession = value;
            }
        }

        /**
         * Matches the ten element names that eatText handles. Because the checks use ==, a name
         * matches only when it is the same String instance as the literal, as with interned names.
         * An equal but separate String does not match.
         */
        protected boolean isTextElement(String local) {
            return ("modality" == local)||("status" == local)||("studyDate" == local)||("studyDateTime" == local)||("description" == local)
                ||("reportingMd" == local)||("referringPhysician" == local)||("organization" == local)||("dictatedStudyDate" == local)
                ||("statusConfigKey" == local);
        }

        /**
         * Stores the text of one element into the field with the same name. The three date fields
         * are converted, and every other field keeps the raw text without trimming.
         */
        protected void eatText(String local, String value)
            throws Exception
        {
            if ("modality" == local) {
                _Modality = value;
            } else if ("status" == local) {
                _Status = value;
            } else if ("studyDate" == local) {
                // Whitespace is collapsed before parsing: tabs and newlines become spaces, runs of
                // spaces shrink to one, and both ends are trimmed. For example "\n  a  b \n"
                // becomes "a b", which is then passed to ReportDateConverter.
                _StudyDate = ReportDateConverter.parseStringToDate(WhiteSpaceProcessor.collapse(value));
            } else if ("studyDateTime" == local) {
                // studyDateTime is parsed with the same converter as studyDate, even though the
                // two are written with different formatters.
                _StudyDateTime = ReportDateConverter.parseStringToDate(WhiteSpaceProcessor.collapse(value));
            } else if ("description" == local) {
                _Description = value;
            } else if ("reportingMd" == local) {
                _ReportingMd = value;
            } else if ("referringPhysician" == local) {
                _ReferringPhysician = value;
            } else if ("organization" == local) {
                _Organization = value;
            } else if ("dictatedStudyDate" == local) {
                _DictatedStudyDate = ReportDateConverter.parseStringToDate(WhiteSpaceProcessor.collapse(value));
            } else {
                _StatusConfigKey = value;
            }
        }

    }

}
