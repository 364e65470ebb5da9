/*
 * Converts search matches in both directions between the search-framework model and JAXB-generated
 * XML types. Reading goes top-down: createNamedMatch builds a NamedMatch from the XML match's
 * name, then createClause and createTerm turn each nested clause and term into model objects.
 * Writing mirrors it: createXmlMatchExpression and createXmlMatch fill a fresh factory-built XML
 * object through copyMatchData, which calls createXmlClause and then createXmlTerm for each nested
 * element. Unnamed Match objects are first wrapped in a NamedMatch with a fixed label.
 */
package XmlSchema.MatchExpression;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import BridaRo.ObjectFactory;
import BridaRo.XmlClauseType;
import BridaRo.XmlMatchExpression;
import BridaRo.XmlMatchType;
import BridaRo.XmlTermType;

import java.util.List;

import javax.xml.bind.JAXBException;

public class MatchExpressionConvertor {

	public static String mId = "$Id$";

	/**
	 * Convert a Jaxb Xml Match Expression from a schema into an actual match object.
	 */
	public static NamedMatch createNamedMatch(XmlMatchType aXmlMatch) {

		NamedMatch theMatch = new NamedMatch(aXmlMatch.getName());

		// Clauses are added in the order the XML lists them; the raw list is cast, so each element
		// must be an XmlClauseType.
		for (XmlClauseType theXmlClause : (List<XmlClauseType>) aXmlMatch.getClause()) {
			theMatch.addClause(createClause(theXmlClause));
		}

		return theMatch;
	}

	public static Clause createClause(XmlClauseType aXmlClause) {

		Clause theClause = new Clause();

		for (XmlTermType theXmlTerm : (List<XmlTermType>) aXmlClause.getTerm()) {
			theClause.addTerm(createTerm(theXmlTerm));
		}

		return theClause;
	}

	public static Term createTerm(XmlTermType aXmlTerm) {

		// The operator is stored as text in the XML and is parsed back here; createXmlTerm writes
		// it with toString.
		Operator theOperator = Operator.fromString(aXmlTerm.getOperator());

		return new Term(aXmlTerm.getAttribute(),
										theOperator,
										aXmlTerm.getValue());
	}


	/*
	 * Now the reverse Match -> Jaxb Xml Match.
	 */


	public static XmlMatchExpression createXmlMatchExpression(NamedMatch aMatch) throws JAXBException {
		XmlMatchExpression theExpression = (new ObjectFactory()).createXmlMatchExpression();

		copyMatchData(theExpression, aMatch);

		return theExpression;
	}

	public static XmlMatchType createXmlMatch(NamedMatch aMatch) throws JAXBException {
		XmlMatchType theMatch = (new ObjectFactory()).createXmlMatchType();

		copyMatchData(theMatch, aMatch);

		return theMatch;
	}

	public static XmlMatchExpression createXmlMatchExpression(Match aMatch) throws JAXBException {

		// A plain Match carries no name, but the XML match needs one, so a fixed label is
		// supplied.
		NamedMatch theNamedMatch = new NamedMatch("Created by MatchExpressionConvertor", aMatch);

		return createXmlMatchExpression(theNamedMatch);
	}

	public static XmlMatchType createXmlMatch(Match aMatch) throws JAXBException {

		NamedMatch theNamedMatch = new NamedMatch("Created by MatchExpressionConvertor", aMatch);

		return createXmlMatch(theNamedMatch);
	}

	/**
	 * Takes an XmlMatchType so one copy routine serves both public callers; an XmlMatchExpression
	 * is passed here, so it is a subtype of XmlMatchType.
	 */
	private static void copyMatchData(XmlMatchType aXmlMatch, NamedMatch aMatch) throws JAXBException {

		aXmlMatch.setName(aMatch.getName());

		for (Clause theClause : (List<Clause>) aMatch.getClauseList()) {
			aXmlMatch.getClause().add(createXmlClause(theClause));
		}
	}

	public static XmlClauseType createXmlClause(Clause aClause) throws JAXBException {
		XmlClauseType theXmlClause= (new ObjectFactory()).createXmlClauseType();

		for (Term theTerm : (List<Term>) aClause.getTermList()) {
			theXmlClause.getTerm().add(createXmlTerm(theTerm));
		}

		return theXmlClause;
	}

	public static XmlTermType createXmlTerm(Term aTerm) throws JAXBException {
		XmlTermType theXmlTerm = (new ObjectFactory()).createXmlTermType();

		theXmlTerm.setAttribute(aTerm.getAttribute());
		theXmlTerm.setOperator(aTerm.getOperator().toString());
		theXmlTerm.setValue(aTerm.getValue());

		return theXmlTerm;
	}

}
