package MelvaVo;

/**
 * Different text forms of one item, for use in different places.
 */
public interface DisplayLabels {
	/** the display name */
	public String getDisplayName();
	
	/** the full-text description */
	public String getDescription();
	
	/** the mouse over help tip */
	public String getTooltip();
	
	/** the short caption */
	public String getShortName();
	
	/** the label */
	public String getLabel();
}
