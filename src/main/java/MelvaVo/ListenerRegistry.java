package MelvaVo;

import com.syrobex.lib.logging.DebugManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ListenerRegistry
{

	/**
	 * A HashSet, so adding a listener twice stores it once, and the notification order is
	 * unspecified.
	 */
	private Set listeners = new HashSet();

	/**
	 * <p>
	 * Adds a registry listener to this registry
	 * </p>
	 */
	public synchronized void addListener(RegistryListener listener)
	{
		listeners.add(listener);
	}

	/**
	 * <p>
	 * Removes a registry listener from this registry
	 * </p>
	 */
	public synchronized void removeListener(RegistryListener listener)
	{
		listeners.remove(listener);
	}

	/**
	 * <p>
	 * Returns a copy of the currently registered listeners.
	 * </p>
	 */
	public synchronized List getListeners()
	{
		return new ArrayList(listeners);
	}

	/**
	 * <p>
	 * Sends the event to the listeners
	 * </p>
	 */
	public void fireEvent(DicomStorageSeriesEvent e)
	{
		// Iterates over a copy taken under the lock, so listeners may add or remove listeners
		// during notification. A listener that throws is logged and the rest are still notified.
		for (RegistryListener l : (List<RegistryListener>) getListeners()) {
			try {
				l.onEvent(e);
			} catch (Throwable t) {
				DebugManager.getDefault().printException(
				    "Failed to notify listener: " + l, t);
			}
		}
	}
}
