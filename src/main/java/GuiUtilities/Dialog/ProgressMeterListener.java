package GuiUtilities.Dialog;

/**
 * Implementations of this interface can be used to listen to any progress that is occurring.
 *
 */
public interface ProgressMeterListener {

	/**
	 * Called when the notifier wants to inform the listeners that they are somewhat {@code percentComplete} done.
	 * The parameter {@code percentComplete} is to be a double between 0.0 and 1.0. If an implementation finds any
	 * value outside of that range they can either round to 0 or 1.0 depending on where it was the case.
	 *
	 * @param percentageComplete
	 */
	public void handleAdvanceMeter(double percentageComplete);

	/**
	 * Shared do-nothing listener for callers that need no progress updates.
	 */
	ProgressMeterListener NULL_PROGRESS_METER_LISTENER = new ProgressMeterListener() {

		public void handleAdvanceMeter(double percentageComplete) { }
	};
}
