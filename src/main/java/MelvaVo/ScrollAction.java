package MelvaVo;

/**
 * Action that is required to be run when the scroll position of the container needs to be updated.
 * @see LoginCellRenderer
 */
public interface ScrollAction
{
	/**
	 * run the action for scrolling
	 */
	void run();
}
