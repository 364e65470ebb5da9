package GuiUtilities.Util;

/**
 * Holds an attribute, an operator and a value for a single row.
 */
public class RowValue {

	/**
	 * Attribute and operator are stored as given, with no type check, and may be null.
	 */
	private Object mAttribute, mOperator;
	private String mValue;
	
	public RowValue(Object attribute, Object operator, String value ) {
		mAttribute = attribute;
		mOperator = operator;
		mValue = value;	
	}
        
	public Object getAttribute() {
		return mAttribute;
	}
    
	public Object getOperator() {
		return mOperator;
	}
    
	public String getValue() {
		return mValue;
	}
}
