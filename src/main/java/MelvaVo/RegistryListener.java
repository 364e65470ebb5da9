package MelvaVo;

/**
 * Exceptions thrown from onEvent are logged by ListenerRegistry and not rethrown.
 */
public interface RegistryListener
{

	/**
	 * <p>
	 * Alerts Registry listeners of a text change event
	 * </p>
	 */
	public void onEvent(DicomStorageSeriesEvent e);
}
