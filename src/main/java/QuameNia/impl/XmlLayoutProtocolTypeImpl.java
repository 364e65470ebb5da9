/*
 * Holds a layout protocol in public fields and moves it to and from XML. Ints and the boolean
 * track presence in separate has_ flags. Object and string fields count as set when non-null, and
 * list fields go by the list's modified flag. Serializing writes the three version values as
 * attributes and the other fields as child elements in a fixed order. The inner Unmarshaller reads
 * the attributes on its first event, then takes child elements in any order. It parses text
 * elements itself, spawns child handlers for the rest, and hands anything it does not recognise
 * back to the parent.
 */
package QuameNia.impl;

import BridaRo.XmlMatchType;
import BridaRo.impl.XmlMatchTypeImpl;

import QuameNia.XmlGridLayoutType;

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
import com.sun.xml.bind.util.ListImpl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.DatatypeConverter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * A layout protocol: the schema version attributes, then the Name, StudyMatch, ShowReport and
 * SeriesLayout elements and the SeriesMatch, SeriesGridEntry, SeriesViewDescription and
 * WindowLevelPreset lists.
 */
public class XmlLayoutProtocolTypeImpl
    implements QuameNia.XmlLayoutProtocolType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * An int or boolean with a has_ partner keeps its value when unset, because only the flag is
     * cleared. Readers must check isSetX before trusting getX.
     */
    public int _SchemaVersion;
    public boolean has_SchemaVersion;
    public int _SchemaVersionMajor;
    public boolean has_SchemaVersionMajor;
    public int _SchemaVersionMinor;
    public boolean has_SchemaVersionMinor;
    public String _Name;
    public XmlMatchTypeImpl _StudyMatch;
    public boolean _ShowReport;
    public boolean has_ShowReport;
    public XmlGridLayoutTypeImpl _SeriesLayout;
    /**
     * The getters return these list objects themselves, so changes made through a getter's list
     * land directly in this protocol.
     */
    public ListImpl _SeriesMatch = new ListImpl(new ArrayList());
    public ListImpl _SeriesGridEntry = new ListImpl(new ArrayList());
    public ListImpl _SeriesViewDescription = new ListImpl(new ArrayList());
    public ListImpl _WindowLevelPreset = new ListImpl(new ArrayList());
    public final static java.lang.Class version = (QuameNia.impl.JAXBVersion.class);

    public int getSchemaVersion() {
        return _SchemaVersion;
    }

    public void setSchemaVersion(int value) {
        _SchemaVersion = value;
        has_SchemaVersion = true;
    }

    public boolean isSetSchemaVersion() {
        return has_SchemaVersion;
    }

    public void unsetSchemaVersion() {
        has_SchemaVersion = false;
    }

    public int getSchemaVersionMajor() {
        return _SchemaVersionMajor;
    }

    public void setSchemaVersionMajor(int value) {
        _SchemaVersionMajor = value;
        has_SchemaVersionMajor = true;
    }

    public boolean isSetSchemaVersionMajor() {
        return has_SchemaVersionMajor;
    }

    public void unsetSchemaVersionMajor() {
        has_SchemaVersionMajor = false;
    }

    public int getSchemaVersionMinor() {
        return _SchemaVersionMinor;
    }

    public void setSchemaVersionMinor(int value) {
        _SchemaVersionMinor = value;
        has_SchemaVersionMinor = true;
    }

    public boolean isSetSchemaVersionMinor() {
        return has_SchemaVersionMinor;
    }

    public void unsetSchemaVersionMinor() {
        has_SchemaVersionMinor = false;
    }

    public String getName() {
        return _Name;
    }

    public void setName(String value) {
        _Name = value;
    }

    public boolean isSetName() {
        return (_Name!= null);
    }

    public void unsetName() {
        _Name = null;
    }

    public XmlMatchType getStudyMatch() {
        return _StudyMatch;
    }

    public void setStudyMatch(XmlMatchType value) {
        // The cast means a value of another XmlMatchType implementation throws ClassCastException.
        // Null is stored as null, which leaves the field unset.
        _StudyMatch = ((XmlMatchTypeImpl) value);
    }

    public boolean isSetStudyMatch() {
        return (_StudyMatch!= null);
    }

    public void unsetStudyMatch() {
        _StudyMatch = null;
    }

    public boolean isShowReport() {
        return _ShowReport;
    }

    public void setShowReport(boolean value) {
        _ShowReport = value;
        has_ShowReport = true;
    }

    public boolean isSetShowReport() {
        return has_ShowReport;
    }

    public void unsetShowReport() {
        has_ShowReport = false;
    }

    public XmlGridLayoutType getSeriesLayout() {
        return _SeriesLayout;
    }

    public void setSeriesLayout(XmlGridLayoutType value) {
        // Same cast rule as setStudyMatch: only an XmlGridLayoutTypeImpl or null is accepted.
        _SeriesLayout = ((XmlGridLayoutTypeImpl) value);
    }

    public boolean isSetSeriesLayout() {
        return (_SeriesLayout!= null);
    }

    public void unsetSeriesLayout() {
        _SeriesLayout = null;
    }

    public List getSeriesMatch() {
        return _SeriesMatch;
    }

    public boolean isSetSeriesMatch() {
        // Set means the list's modified flag is on, not that the list has entries.
        return _SeriesMatch.isModified();
    }

    public void unsetSeriesMatch() {
        // Both steps are needed. Clearing empties the list, and resetting the modified flag is
        // what makes isSetSeriesMatch report false.
        _SeriesMatch.clear();
        _SeriesMatch.setModified(false);
    }

    public List getSeriesGridEntry() {
        return _SeriesGridEntry;
    }

    public boolean isSetSeriesGridEntry() {
        return _SeriesGridEntry.isModified();
    }

    public void unsetSeriesGridEntry() {
        _SeriesGridEntry.clear();
        _SeriesGridEntry.setModified(false);
    }

    public List getSeriesViewDescription() {
        return _SeriesViewDescription;
    }

    public boolean isSetSeriesViewDescription() {
        return _SeriesViewDescription.isModified();
    }

    public void unsetSeriesViewDescription() {
        _SeriesViewDescription.clear();
        _SeriesViewDescription.setModified(false);
    }

    public List getWindowLevelPreset() {
        return _WindowLevelPreset;
    }

    public boolean isSetWindowLevelPreset() {
        return _WindowLevelPreset.isModified();
    }

    public void unsetWindowLevelPreset() {
        _WindowLevelPreset.clear();
        _WindowLevelPreset.setModified(false);
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new XmlLayoutProtocolTypeImpl.Unmarshaller(context);
    }

    private void serializeText(XMLSerializer context, String local, String text)
        throws SAXException
    {
        // Writes a plain element with no namespace and no attributes, holding just the given text.
        context.startElement("", local);
        context.endNamespaceDecls();
        context.endAttributes();
        context.text(text);
        context.endElement();
    }

    private static void serializeChild(XMLSerializer context, String local, Object child)
        throws SAXException
    {
        // Null children are skipped silently, so an unset single element or a null list entry
        // produces no output.
        if (child!= null) {
            context.startElement("", local);
            // The child supplies its own namespace declarations, attributes and body, in the order
            // the serializer steps through them: URIs, then attributes, then content.
            context.childAsURIs(((JAXBObject) child));
            context.endNamespaceDecls();
            context.childAsAttributes(((JAXBObject) child));
            context.endAttributes();
            context.childAsElementBody(((JAXBObject) child));
            context.endElement();
        }
    }

    private static void serializeChildren(XMLSerializer context, String local, List children)
        throws SAXException
    {
        // Each list entry becomes its own element with the same name. For example, two SeriesMatch
        // entries give two SeriesMatch elements in list order.
        for (int idx = 0, len = children.size(); idx!= len; idx++) {
            serializeChild(context, local, children.get(idx));
        }
    }

    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        // Element order here is fixed, whatever order the elements were read in: Name, StudyMatch,
        // ShowReport, SeriesLayout, then the four lists.
        if (_Name!= null) {
            serializeText(context, "Name", _Name);
        }
        serializeChild(context, "StudyMatch", _StudyMatch);
        // ShowReport is written only when its flag is set, since false is also a real value.
        if (has_ShowReport) {
            serializeText(context, "ShowReport", DatatypeConverter.printBoolean(_ShowReport));
        }
        serializeChild(context, "SeriesLayout", _SeriesLayout);
        serializeChildren(context, "SeriesMatch", _SeriesMatch);
        serializeChildren(context, "SeriesGridEntry", _SeriesGridEntry);
        serializeChildren(context, "SeriesViewDescription", _SeriesViewDescription);
        serializeChildren(context, "WindowLevelPreset", _WindowLevelPreset);
    }

    private void serializeInt(XMLSerializer context, String local, boolean has, int value)
        throws SAXException
    {
        // An unset int writes no attribute at all, while a set 0 writes "0".
        if (has) {
            context.startAttribute("", local);
            try {
                context.text(DatatypeConverter.printInt(value));
            } catch (Exception e) {
                // A print failure is reported through Util, and the attribute is still closed
                // below.
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        serializeInt(context, "SchemaVersion", has_SchemaVersion, _SchemaVersion);
        serializeInt(context, "SchemaVersionMajor", has_SchemaVersionMajor, _SchemaVersionMajor);
        serializeInt(context, "SchemaVersionMinor", has_SchemaVersionMinor, _SchemaVersionMinor);
    }

    /**
     * Produces the same output as the element body.
     */
    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        serializeElementBody(context);
    }

    /**
     * Empty because every name written here is in the empty namespace. Children declare their own
     * through childAsURIs.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return (QuameNia.XmlLayoutProtocolType.class);
    }

    /** No schema fragment is held for this type, so it cannot be validated on its own. */
    public DocumentDeclaration createRawValidator() {
        throw new UnsupportedOperationException("No schema fragment for " + getPrimaryInterface().getName());
    }

    /**
     * States: 0 start, where the attributes are read; 1 between elements; 2 inside a text
     * element, 3 after its text; 4 inside an element of another type before its content, 5
     * after it.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {
        /**
         * Local name of the element being read in states 2 to 5. store(), handleText and the
         * end-tag check all compare it by reference against literals.
         */
        private String mElement;

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "------");
        }

        public Object owner() {
            return XmlLayoutProtocolTypeImpl.this;
        }

        private int eatInt(String local)
            throws SAXException
        {
            // Returns -1 for a missing attribute, and reading eats the attribute from the context.
            // A value below zero is therefore treated like an absent one: SchemaVersion="-2"
            // leaves has_SchemaVersion false.
            int idx = context.getAttribute("", local);
            return idx < 0 ? -1 : DatatypeConverter.parseInt(WhiteSpaceProcessor.collapse(context.eatAttribute(idx)));
        }

        private void start()
            throws SAXException
        {
            // Runs on the first event of any kind, because the attributes are already pushed on
            // the context when this handler starts. Later calls do nothing.
            if (state == 0) {
                try {
                    int value = eatInt("SchemaVersion");
                    if (value >= 0) {
                        setSchemaVersion(value);
                    }
                    value = eatInt("SchemaVersionMajor");
                    if (value >= 0) {
                        setSchemaVersionMajor(value);
                    }
                    value = eatInt("SchemaVersionMinor");
                    if (value >= 0) {
                        setSchemaVersionMinor(value);
                    }
                } catch (Exception e) {
                    // One bad value ends the reading. If SchemaVersion fails to parse, Major and
                    // Minor are not read, but the state still moves to 1.
                    handleParseConversionException(e);
                }
                state = 1;
            }
        }

        /** @return The class of the element's content, or null for a text element or none of ours. */
        private Class typeOf(String local) {
            // StudyMatch and SeriesMatch share one content type and differ only in where store()
            // puts the result.
            if (("StudyMatch" == local)||("SeriesMatch" == local)) {
                return XmlMatchTypeImpl.class;
            }
            if ("SeriesLayout" == local) {
                return XmlGridLayoutTypeImpl.class;
            }
            if ("SeriesGridEntry" == local) {
                return XmlSeriesGridEntryTypeImpl.class;
            }
            if ("SeriesViewDescription" == local) {
                return XmlSeriesViewDescriptionTypeImpl.class;
            }
            if ("WindowLevelPreset" == local) {
                return XmlWindowLevelPresetTypeImpl.class;
            }
            return null;
        }

        /**
         * Single-valued elements overwrite, so a second StudyMatch replaces the first, while list
         * elements append. The final else catches WindowLevelPreset, the only other name typeOf
         * accepts.
         */
        private void store(Object child) {
            if ("StudyMatch" == mElement) {
                _StudyMatch = (XmlMatchTypeImpl) child;
            } else if ("SeriesMatch" == mElement) {
                _SeriesMatch.add(child);
            } else if ("SeriesLayout" == mElement) {
                _SeriesLayout = (XmlGridLayoutTypeImpl) child;
            } else if ("SeriesGridEntry" == mElement) {
                _SeriesGridEntry.add(child);
            } else if ("SeriesViewDescription" == mElement) {
                _SeriesViewDescription.add(child);
            } else {
                _WindowLevelPreset.add(child);
            }
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            start();
            switch (state) {
                case 1:
                    // No order or count is enforced: every recognised element is accepted from
                    // state 1 as often as it appears.
                    if ((("Name" == ___local)||("ShowReport" == ___local))&&("" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        mElement = ___local;
                        state = 2;
                        return ;
                    }
                    if ((typeOf(___local)!= null)&&("" == ___uri)) {
                        context.pushAttributes(__atts, false);
                        mElement = ___local;
                        state = 4;
                        return ;
                    }
                    // Any other element, or a known name outside the empty namespace, ends this
                    // content and goes back to the parent with the same start tag.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                case 4:
                    // The child's first element starts a handler of the element's type, which
                    // resumes this one in state 5. The object it returns is stored right away.
                    store(spawnChildFromEnterElement(typeOf(mElement), 5, ___uri, ___local, ___qname, __atts));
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
                    // An end tag in state 1 closes the protocol element itself, so it belongs to
                    // the parent.
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                case 4:
                    // An element with no content still gets a child handler, so its attributes are
                    // read and an object is stored before the end tag closes it.
                    store(spawnChildFromLeaveElement(typeOf(mElement), 5, ___uri, ___local, ___qname));
                    return ;
                case 3:
                case 5:
                    // Only the end tag of the element entered closes it. This pops the attributes
                    // pushed on entry and returns to state 1 for the next sibling.
                    if ((___local == mElement)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 1;
                        return ;
                    }
                    break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            start();
            switch (state) {
                case 1:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                case 4:
                    // In state 4, an attribute event also starts the child handler.
                    store(spawnChildFromEnterAttribute(typeOf(mElement), 5, ___uri, ___local, ___qname));
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value)
            throws SAXException
        {
            try {
                start();
                switch (state) {
                    case 2:
                        try {
                            if ("Name" == mElement) {
                                // Name keeps its text exactly, whitespace included. ShowReport is
                                // collapsed and parsed, so " true " sets true.
                                _Name = value;
                            } else {
                                setShowReport(DatatypeConverter.parseBoolean(WhiteSpaceProcessor.collapse(value)));
                            }
                        } catch (Exception e) {
                            handleParseConversionException(e);
                        }
                        // State 3 is reached even when parsing fails, so the end tag still closes
                        // the element.
                        state = 3;
                        return ;
                    case 4:
                        store(spawnChildFromText(typeOf(mElement), 5, value));
                        return ;
                    case 1:
                        // Text between child elements is handed to the parent.
                        revertToParentFromText(value);
                        return ;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
