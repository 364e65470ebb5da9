/*
 * Registers the BridaRo schema with the runtime context and creates BridaRo content objects. The
 * constructor passes a grammar description to the superclass that recognises only one root
 * element, MatchExpression in the BridaRo namespace, and that builds an XmlMatchExpressionImpl
 * unmarshaller for it. Interface-to-implementation lookups go through the static name map, which
 * the static block fills when the class loads, before any constructor runs. The create methods
 * build implementation objects directly, and the overridden context methods pass straight through
 * to the superclass.
 */
package BridaRo;

import BridaRo.impl.JAXBVersion;
import BridaRo.impl.XmlClauseTypeImpl;
import BridaRo.impl.XmlMatchExpressionImpl;
import BridaRo.impl.XmlMatchTypeImpl;
import BridaRo.impl.XmlTermTypeImpl;

import XmlSchema.generated.impl.runtime.AbstractGrammarInfoImpl;
import XmlSchema.generated.impl.runtime.DefaultJAXBContextImpl;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;
import XmlSchema.generated.impl.runtime.UnmarshallingEventHandler;

import java.util.HashMap;

import javax.xml.bind.JAXBException;
import javax.xml.bind.PropertyException;

/**
 * JAXB XML content Object Factory
 * 
 * This class contains factory methods for each Java content interface and Java element
 * interface generated in this package.
 * 
 */
public class ObjectFactory
    extends DefaultJAXBContextImpl
{

    /**
     * Keys are fully qualified interface names and values are implementation class names, both
     * stored as strings, so lookups must use Class.getName().
     */
    private static HashMap defaultImplementations = new HashMap();
    public static final Class version = JAXBVersion.class;

    public ObjectFactory() {
        // Both the unmarshaller factory and the root lookup answer for the same namespace and
        // local name pair, and all other elements get null.
        super((AbstractGrammarInfoImpl) new AbstractGrammarInfoImpl() {


            public Class getDefaultImplementation(Class contentInterface) {
                Class impl;
                try {
                    // For BridaRo.XmlTermType the map yields BridaRo.impl.XmlTermTypeImpl, which
                    // is then loaded. An unmapped interface makes get return null and
                    // Class.forName throw, and the catch turns that into a null result.
                    impl = Class.forName(((String) defaultImplementations.get(contentInterface.getName())));
                } catch (Exception _x) {
                    impl = null;
                }
                return impl;
            }

            public UnmarshallingEventHandler createUnmarshaller(String uri, String local, UnmarshallingContext ctxt) {
                if (("MatchExpression" == local) && ("http://www.syrobex.com/PACS/XmlSchema/BridaRo" == uri)) {
                    // A fresh XmlMatchExpressionImpl becomes the owner of the returned handler and
                    // is filled as parsing proceeds.
                    return new XmlMatchExpressionImpl().createUnmarshaller(ctxt);
                }
                return null;
            }

            public Class getRootElement(String uri, String local) {
                if (("MatchExpression" == local) && ("http://www.syrobex.com/PACS/XmlSchema/BridaRo" == uri)) {
                    return XmlMatchExpressionImpl.class;
                }
                return null;
            }

            public boolean recognize(String uri, String local) {
                if (("MatchExpression" == local) && ("http://www.syrobex.com/PACS/XmlSchema/BridaRo" == uri)) {
                    return true;
                }
                return false;
            }

            // The array holds the namespace URI first and the local name second.
            public String[] getProbePoints() {
                return new String[] {
                    "http://www.syrobex.com/PACS/XmlSchema/BridaRo", // namespace URI
                    "MatchExpression" // local name
                };
            }

        });
    }

    /**
     * This and the two property overrides below add no behaviour of their own.
     */
    public Object newInstance(Class javaContentInterface)
        throws JAXBException
    {
        return super.newInstance(javaContentInterface);
    }

    public Object getProperty(String name)
        throws PropertyException
    {
        return super.getProperty(name);
    }

    public void setProperty(String name, Object value)
        throws PropertyException
    {
        super.setProperty(name, value);
    }

    /**
     * Create a new instance of a Java content object.
     * 
     * @throws JAXBException
     */
    public XmlMatchExpression createXmlMatchExpression()
        throws JAXBException
    {
        // These create methods instantiate the implementation classes directly and do not consult
        // the default implementation map.
        return new XmlMatchExpressionImpl();
    }

    public XmlMatchType createXmlMatchType()
        throws JAXBException
    {
        return new XmlMatchTypeImpl();
    }

    public XmlClauseType createXmlClauseType()
        throws JAXBException
    {
        return new XmlClauseTypeImpl();
    }

    public XmlTermType createXmlTermType()
        throws JAXBException
    {
        return new XmlTermTypeImpl();
    }

    static {
        // All four content interfaces are mapped here, and the lookup in the constructor depends
        // on these entries.
        defaultImplementations.put("BridaRo.XmlMatchExpression", "BridaRo.impl.XmlMatchExpressionImpl");
        defaultImplementations.put("BridaRo.XmlMatchType", "BridaRo.impl.XmlMatchTypeImpl");
        defaultImplementations.put("BridaRo.XmlClauseType", "BridaRo.impl.XmlClauseTypeImpl");
        defaultImplementations.put("BridaRo.XmlTermType", "BridaRo.impl.XmlTermTypeImpl");
    }

}
