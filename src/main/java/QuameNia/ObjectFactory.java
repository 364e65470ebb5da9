/*
 * Builds the JAXB context for the layout-protocol schema and also acts as its object factory. The
 * constructor hands the parent context an anonymous grammar description. That description maps
 * interface names to implementation classes through the static defaultImplementations table, and
 * it recognizes exactly one root element, LayoutProtocol in the empty namespace, whose
 * unmarshaller and class come from XmlLayoutProtocolImpl. The create methods return new impl
 * instances for each schema type, while newInstance, getProperty and setProperty defer wholly to
 * the parent.
 */
package QuameNia;

import QuameNia.impl.JAXBVersion;
import QuameNia.impl.XmlGridLayoutTypeImpl;
import QuameNia.impl.XmlLayoutProtocolImpl;
import QuameNia.impl.XmlLayoutProtocolTypeImpl;
import QuameNia.impl.XmlSeriesGridEntryTypeImpl;
import QuameNia.impl.XmlSeriesViewDescriptionTypeImpl;
import QuameNia.impl.XmlWindowLevelPresetTypeImpl;
import QuameNia.impl.XmlWindowLevelTypeImpl;

import XmlSchema.generated.impl.runtime.AbstractGrammarInfoImpl;
import XmlSchema.generated.impl.runtime.DefaultJAXBContextImpl;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;
import XmlSchema.generated.impl.runtime.UnmarshallingEventHandler;

import java.util.HashMap;

import javax.xml.bind.JAXBException;
import javax.xml.bind.PropertyException;

public class ObjectFactory extends DefaultJAXBContextImpl {

    /**
     * Maps interface names to implementation class names, both as strings; it is filled once by
     * the static block below and read by getDefaultImplementation.
     */
    private static HashMap defaultImplementations = new HashMap();

    public ObjectFactory() {
      super(new AbstractGrammarInfoImpl() {

        public Class getDefaultImplementation(Class javaClass) {
            Class implClass = null;
            try {
                // A name absent from the table gives a null lookup, and Class.forName then throws,
                // as it also does for a class that cannot be loaded; either way the catch leaves
                // implClass null, so callers get null rather than an exception.
                implClass = Class.forName((String)defaultImplementations.get(javaClass.getName()));
            }catch(Exception x){
                    // no such element. but we don't care.
            }
            return implClass;
        }

        public UnmarshallingEventHandler createUnmarshaller(String nsUri, String localName, UnmarshallingContext context) {
            
        	// Only the element LayoutProtocol with the empty namespace URI gets an unmarshaller;
        	// any other element yields null.
        	if (("LayoutProtocol" == localName)&&("" == nsUri))
	            return new XmlLayoutProtocolImpl().createUnmarshaller(context);

	        return null;
        }

        public Class getRootElement(String nsUri, String localName) {
            
        	if (("LayoutProtocol" == localName)&&("" == nsUri))
	            return XmlLayoutProtocolImpl.class;

	        return null;
        }

        // Kept in step with getRootElement and createUnmarshaller, since all three accept the same
        // single name pair.
        public boolean recognize(String nsUri, String localName) {
            
			if (("LayoutProtocol" == localName)&&("" == nsUri))
            	return true;

	        return false;
	    }

        // Gives the namespace URI followed by the local name, the same pair the checks above
        // accept.
        public String[] getProbePoints() {
            return new String[]{
                "",
				"LayoutProtocol"
            };
        }
      });
    }

    /**
     * Exposes the JAXBVersion class, whose constant holds the version string.
     */
    public final static Class version = JAXBVersion.class;

    
    
    public Object newInstance( Class javaContentInterface )
        throws JAXBException {
        
		return super.newInstance(javaContentInterface);
    }
    
    public Object getProperty( String name ) throws PropertyException {
        
		return super.getProperty(name);
    }
    
    public void setProperty( String key, Object value ) throws PropertyException {
        super.setProperty(key,value);
    }

    

	/**
	 * Each create method returns a new impl object typed as its interface, and none of them reuses
	 * an instance.
	 */
	public XmlWindowLevelPresetType createXmlWindowLevelPresetType()
        throws JAXBException {
        return new XmlWindowLevelPresetTypeImpl();
    }
	public XmlSeriesViewDescriptionType createXmlSeriesViewDescriptionType()
        throws JAXBException {
        return new XmlSeriesViewDescriptionTypeImpl();
    }
	public XmlLayoutProtocolType createXmlLayoutProtocolType()
        throws JAXBException {
        return new XmlLayoutProtocolTypeImpl();
    }
	public XmlLayoutProtocol createXmlLayoutProtocol()
        throws JAXBException {
        return new XmlLayoutProtocolImpl();
    }
	public XmlSeriesGridEntryType createXmlSeriesGridEntryType()
        throws JAXBException {
        return new XmlSeriesGridEntryTypeImpl();
    }
	public XmlWindowLevelType createXmlWindowLevelType()
        throws JAXBException {
        return new XmlWindowLevelTypeImpl();
    }
	public XmlGridLayoutType createXmlGridLayoutType()
        throws JAXBException {
        return new XmlGridLayoutTypeImpl();
    }
    
	static{
	  // Keys must be fully qualified interface names, because getDefaultImplementation looks them
	  // up with Class.getName.
	  defaultImplementations.put("QuameNia.XmlWindowLevelPresetType", "QuameNia.impl.XmlWindowLevelPresetTypeImpl");
	  defaultImplementations.put("QuameNia.XmlSeriesViewDescriptionType", "QuameNia.impl.XmlSeriesViewDescriptionTypeImpl");
	  defaultImplementations.put("QuameNia.XmlLayoutProtocolType", "QuameNia.impl.XmlLayoutProtocolTypeImpl");
	  defaultImplementations.put("QuameNia.XmlLayoutProtocol", "QuameNia.impl.XmlLayoutProtocolImpl");
	  defaultImplementations.put("QuameNia.XmlSeriesGridEntryType", "QuameNia.impl.XmlSeriesGridEntryTypeImpl");
	  defaultImplementations.put("QuameNia.XmlWindowLevelType", "QuameNia.impl.XmlWindowLevelTypeImpl");
	  defaultImplementations.put("QuameNia.XmlGridLayoutType", "QuameNia.impl.XmlGridLayoutTypeImpl");
	}
}
