package MelvaVo;

/**
 * Action commands for viewing the selected case.
 */
public class CaseActionCommands 
{
	/**
	 * Keys of CASE_ACTIONS; they must not match any SeriesCaseActionCommands value.
	 */
	public static final String VIEW_CASE_ACTION = "VIEW_CASE";
	public static final String VIEW_CASE_NEW_WINDOW_ACTION = "VIEW_CASE_IN_NEW_WINDOW";
}
