/*
 * Gives the report viewer schema version, 2.4, as "major.minor" text. Loading the class also loads
 * the GartaTro ObjectFactory and the generated JAXB runtime classes through the class references
 * in its static block.
 */
package XmlSchema;

import GartaTro.ObjectFactory;

import XmlSchema.generated.impl.runtime.ContentHandlerAdaptor;
import XmlSchema.generated.impl.runtime.DefaultJAXBContextImpl;
import XmlSchema.generated.impl.runtime.UnmarshallingEventHandlerAdaptor;

public class ReportViewerSchema {

	public static final int SCHEMA_VERSION_MAJOR = 2;
	public static final int SCHEMA_VERSION_MINOR = 4;

	static {
		// Reference the generated classes so they are loaded along with this class.
		ObjectFactory.class.getName();
		DefaultJAXBContextImpl.class.getName();
		ContentHandlerAdaptor.class.getName();
		UnmarshallingEventHandlerAdaptor.class.getName();
	}

	public static String getSchemaVersion() {
		return Integer.toString(SCHEMA_VERSION_MAJOR) + "."  + Integer.toString(SCHEMA_VERSION_MINOR);
    }

}
