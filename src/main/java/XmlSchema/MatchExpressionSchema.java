/*
 * Reports the match expression schema version and deep-copies the generated match expression XML
 * objects. A static block creates the one ObjectFactory that every copy uses for new nodes, and it
 * also loads the generated runtime classes. Copying goes down the tree: a match expression or
 * match copies its name and each clause, a clause copies each term, and a term copies its
 * attribute, operator and value.
 */
package XmlSchema;

import BridaRo.ObjectFactory;
import BridaRo.XmlClauseType;
import BridaRo.XmlMatchExpression;
import BridaRo.XmlMatchType;
import BridaRo.XmlTermType;

import XmlSchema.generated.impl.runtime.ContentHandlerAdaptor;
import XmlSchema.generated.impl.runtime.DefaultJAXBContextImpl;
import XmlSchema.generated.impl.runtime.UnmarshallingEventHandlerAdaptor;

import java.util.List;

import javax.xml.bind.JAXBException;

public class MatchExpressionSchema {

	public static final int SCHEMA_VERSION_MAJOR = 1;
	public static final int SCHEMA_VERSION_MINOR = 0;
	private static final ObjectFactory mXmlObjectFactory;

	static {
		mXmlObjectFactory = new ObjectFactory();

		// Reference the generated classes so they are loaded along with this class.
		ObjectFactory.class.getName();
		DefaultJAXBContextImpl.class.getName();
		ContentHandlerAdaptor.class.getName();
		UnmarshallingEventHandlerAdaptor.class.getName();
	}

	public static String getSchemaVersion() {
		// Joins major and minor with a dot, so 1 and 0 give "1.0".
		return Integer.toString(SCHEMA_VERSION_MAJOR) + "."  + Integer.toString(SCHEMA_VERSION_MINOR);
    }

	public static XmlMatchExpression deepCopy(XmlMatchExpression aSource) throws JAXBException {
		XmlMatchExpression theTarget = mXmlObjectFactory.createXmlMatchExpression();

		// The expression is filled by the XmlMatchType copy. The cast back holds because the
		// target was created as an XmlMatchExpression.
		return (XmlMatchExpression)deepCopyInternal(theTarget, aSource);
	}

	public static XmlMatchType deepCopy(XmlMatchType aSource) throws JAXBException {
		XmlMatchType theTarget = mXmlObjectFactory.createXmlMatchType();

		return deepCopyInternal(theTarget, aSource);
	}

	private static XmlMatchType deepCopyInternal(XmlMatchType aTarget, XmlMatchType aSource) throws JAXBException {

		aTarget.setName(aSource.getName());

		// Clauses are copied in source order, each as a new clause object.
		for (XmlClauseType theSourceClause : (List<XmlClauseType>) aSource.getClause()) {
			aTarget.getClause().add(deepCopy(theSourceClause));
		}

		return aTarget;
	}

	public static XmlClauseType deepCopy(XmlClauseType aSource) throws JAXBException {
		XmlClauseType theTarget = mXmlObjectFactory.createXmlClauseType();

		for (XmlTermType theSourceTerm : (List<XmlTermType>) aSource.getTerm()) {
			theTarget.getTerm().add(deepCopy(theSourceTerm));
		}

		return theTarget;
	}

	public static XmlTermType deepCopy(XmlTermType aSource) throws JAXBException {
		XmlTermType theTarget = mXmlObjectFactory.createXmlTermType();

		theTarget.setAttribute(aSource.getAttribute());
		theTarget.setOperator(aSource.getOperator());
		theTarget.setValue(aSource.getValue());

		return theTarget;
	}
}
