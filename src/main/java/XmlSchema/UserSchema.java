/*
 * Gives the user schema version, 2.0, as "major.minor" text. Loading the class also loads the
 * UserXml ObjectFactory and the generated JAXB runtime classes named in its static block.
 */
package XmlSchema;

import UserXml.ObjectFactory;

import XmlSchema.generated.impl.runtime.ContentHandlerAdaptor;
import XmlSchema.generated.impl.runtime.DefaultJAXBContextImpl;
import XmlSchema.generated.impl.runtime.UnmarshallingEventHandlerAdaptor;

public class UserSchema {

	public static final int SCHEMA_VERSION_MAJOR = 2;
	public static final int SCHEMA_VERSION_MINOR = 0;
	/**
	 * The setting value that marks the account agreement check as not enforced.
	 */
	public static final String ACCOUNT_AGREEMENT_CHECK_DISABLED = "NotEnforced";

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
