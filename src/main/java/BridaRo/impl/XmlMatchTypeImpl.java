/*
 * Holds a match's optional name and its ordered list of clauses, and writes them as a Name element
 * followed by one Clause element for each list entry, all in the empty namespace. Reading is
 * handed to XmlMatchTypeImplUnmarshaller, which fills the same public fields directly.
 * XmlMatchExpressionImpl extends this class and adds the enclosing element's tag.
 */
package BridaRo.impl;

import BridaRo.XmlMatchType;

import XmlSchema.generated.impl.runtime.UnmarshallableObject;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;
import XmlSchema.generated.impl.runtime.UnmarshallingEventHandler;
import XmlSchema.generated.impl.runtime.ValidatableObject;
import XmlSchema.generated.impl.runtime.XMLSerializable;
import XmlSchema.generated.impl.runtime.XMLSerializer;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.util.ListImpl;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Jaxb Object represents content BridaRo.XmlMatchTypeImpl: a Name element, then Clause
 * elements.
 */
public class XmlMatchTypeImpl
    implements XmlMatchType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    public String _Name;
    /**
     * The list starts empty and unmodified. getClause hands out this live list, so callers add
     * clauses to it directly. Each entry must be a JAXBObject, or the cast in serializeElementBody
     * fails.
     */
    public ListImpl _Clause = new ListImpl(new ArrayList());
    public static final Class version = JAXBVersion.class;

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

    public List getClause() {
        return _Clause;
    }

    /**
     * Reports the list's modified flag, not its size. unsetClause clears the list and also resets
     * the flag, which together return the list to the unset state.
     */
    public boolean isSetClause() {
        return this._Clause.isModified();
    }

    public void unsetClause() {
        this._Clause.clear();
        this._Clause.setModified(false);
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new BridaRo.impl.XmlMatchTypeImplUnmarshaller(this, context);
    }

    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        // A null name writes no Name element, so an unset name comes back as absent when the
        // output is read.
        if (_Name!= null) {
            context.startElement("", "Name");
            context.endNamespaceDecls();
            context.endAttributes();
            context.text(_Name);
            context.endElement();
        }
        int idx = 0;
        // The size is read once, so the list must not change while it is being written. An empty
        // list writes no Clause elements. Each clause goes through the same phases as an element:
        // its namespaces, then its attributes, then its body.
        for (int len = this._Clause.size(); idx!= len; idx += 1) {
            context.startElement("", "Clause");
            context.childAsURIs(((JAXBObject) this._Clause.get(idx)));
            context.endNamespaceDecls();
            context.childAsAttributes(((JAXBObject) this._Clause.get(idx)));
            context.endAttributes();
            context.childAsElementBody(((JAXBObject) this._Clause.get(idx)));
            context.endElement();
        }
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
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

    public Class getPrimaryInterface() {
        return BridaRo.XmlMatchType.class;
    }

    /** No schema fragment is held for this type, so it cannot be validated on its own. */
    public DocumentDeclaration createRawValidator() {
        throw new UnsupportedOperationException("No schema fragment for " + getPrimaryInterface().getName());
    }

}
