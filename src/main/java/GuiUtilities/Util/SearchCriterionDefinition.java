package GuiUtilities.Util;

/**
 * Immutable class that identifies an attribute, its label, and the search
 * operators that are associated with that attribute.
 */
public class SearchCriterionDefinition
{
	private final Object mAttribute;
	private final Object[] mOperatorList;
	private final String mAttributeLabel;
	
	
	/**
	 * Creates a SearchCriterionDefinition with a <code>toString</code>
	 * representation of the given attribute to be used as the label in the combobox.
	 */
	public SearchCriterionDefinition(final Object attribute, final Object[] operatorList)
	{
		// Null attributes fail here because toString is called.
		this(attribute, operatorList, attribute.toString());
	}
	
	/**
	 * The operator array is copied here and in the getter so the definition stays immutable; the
	 * attribute itself is shared.
	 */
	public SearchCriterionDefinition(final Object attribute, final Object[] operatorList, final String label){
		this.mAttribute = attribute;
		mOperatorList = operatorList.clone();
		this.mAttributeLabel = label;
	}

	public Object getAttribute()
	{
		return mAttribute;
	}

	/**
	 * Retrieves the label to use in the combobox.
	 */
	public String getAttributeLabel()
	{
		return mAttributeLabel;
	}

	public Object[] getOperatorList()
	{
		return mOperatorList.clone();
	}
}
