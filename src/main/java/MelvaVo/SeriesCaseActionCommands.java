package MelvaVo;

/**
 * Action commands for viewing the case of the selected series.
 */
public class SeriesCaseActionCommands 
{
	/**
	 * Keys of SERIES_ACTIONS; they must not match any CaseActionCommands value.
	 */
	public static final String VIEW_CASE_OF_SERIES_ACTION = "VIEW_CASE_OF_SERIES";
	public static final String VIEW_CASE_OF_SERIES_NEW_WINDOW_ACTION = "VIEW_CASE_OF_SERIES_IN_NEW_WINDOW";
}
