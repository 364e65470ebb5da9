/*
 * Extends Match with a name string; each constructor except the name-only one copies content from
 * another match or a clause through the superclass before setting the name.
 */
package XmlSchema.MatchExpression;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;

public class NamedMatch extends Match {

	public NamedMatch(String aName) {
		mName = aName;
	}

	public NamedMatch(NamedMatch aMatch) {
		super(aMatch);
		setName(aMatch.getName());
	}

	public NamedMatch(String aName, Match aMatch) {
		super(aMatch);
		setName(aName);
	}

	public NamedMatch(String aName, Clause aClause) {
		super(aClause);
		setName(aName);
	}

	public void setName(String aKey) {
		mName = aKey;
	}

	public String getName() {
		return mName;
	}


	private String mName;
}
