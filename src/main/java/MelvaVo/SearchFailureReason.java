/*
 * Search failure reasons, each carrying a fixed description text that server error lines are
 * compared against.
 */
package MelvaVo;

public enum SearchFailureReason
{
	RESTRICTED_ACCESS("No studies found (access restrictions applied)."),
	OTHER("Unknown failure");
	
	private String description;
	
	private SearchFailureReason(final String description)
	{
		this.description = description;
	}
	
	public String getDescription()
	{
		return description;
	}	
}
