package MelvaVo;

/**
 * Availability is decided per viewer. initialize gets each new viewer, and createControl builds a
 * control for one step.
 */
public interface EntryFactory {

	/**
	 * Determines whether this factory generates entries for the current state of viewer.
	 * @param viewer a viewer instance.
	 * @return whether this factory generates entries
	 */
	boolean isAvailable(Viewer viewer);

	/**
	 * Notifies this factory that it has the chance to create entries within a newly created viewer.
	 * @param viewer a new viewer instance.
	 */
	void initialize(Viewer viewer);
	
	/**
	 * Creates a control for the passed step.
	 */
	ViewerControl createControl(Viewer viewer, RealizedStep step);


	/**
	 * Undoes what the factory set up for the viewer when its step option is dropped. The
	 * factories keep no state of their own, so by default there is nothing to undo.
	 */
	default void dispose(Viewer viewer) {
	}
}
