package MelvaVo;

/**
 * Implemented by objects that can be in selection (or editing) mode.
 */
public interface Selectable extends SeriesRefreshListener
{
	/**
	 * Indicates when the object is in selection (or editing) mode.
	 */
	boolean isEditable();
}
