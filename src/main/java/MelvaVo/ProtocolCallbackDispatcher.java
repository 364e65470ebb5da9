package MelvaVo;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Sends results to viewer listeners and completion or errors to completion listeners; both lists
 * are synchronized for registration from other threads.
 */
public class ProtocolCallbackDispatcher implements ProtocolCallback
{	private final List listeners=Collections.synchronizedList(new ArrayList());
	private final List completionListeners=Collections.synchronizedList(new ArrayList());

	public void addListener(ViewerEventListener listener) {
		// A null listener fails here with NullPointerException rather than later during dispatch.
		Preconditions.checkNotNull(listener);
		// A listener added twice receives each event twice; remove drops only one of the two
		// entries.
		listeners.add(listener);
	}

	public void addCompletionListener(CompletionListener listener)
	{	Preconditions.checkNotNull(listener);
		completionListeners.add(listener);
	}

	public void removeListener(ViewerEventListener listener)
	{	Preconditions.checkNotNull(listener);
		// Removing a listener that was never added does nothing.
		listeners.remove(listener);
	}

	public void removeCompletionListener(CompletionListener listener) {
		Preconditions.checkNotNull(listener);
		completionListeners.remove(listener);
	}
	
	public void onDone()
	{	// This is to avoid ConcurrentModificationExceptions.  Note
		// that the list is synchronized, but it still requires that
		// users of the list synchronize while iterating.
		Iterator i=ImmutableList.copyOf(completionListeners).iterator();
		// Listeners added or removed during this loop affect only later events; a listener that
		// throws stops delivery to the rest.
		while (i.hasNext()) {
			CompletionListener nextListener=(CompletionListener) i.next();
			nextListener.onComplete();
		}
	}

	public void onResult(ImageKey key) {
		// This is to avoid ConcurrentModificationExceptions.  Note
		// that the list is synchronized, but it still requires that
		// users of the list synchronize while iterating.
		Iterator i = ImmutableList.copyOf(listeners).iterator();
		while (i.hasNext()) {
			ViewerEventListener listener = (ViewerEventListener) i.next();
			// As in onDone, a listener that throws stops delivery to the listeners after it.
			listener.handleEvent(key);
		}
	}
	
	/**
	 * Errors go to completion listeners, as in onDone; viewer listeners are not notified.
	 */
	public void onError(Exception exception) {
		// This is to avoid ConcurrentModificationExceptions.  Note
		// that the list is synchronized, but it still requires that
		// users of the list synchronize while iterating.
		Iterator i=ImmutableList.copyOf(completionListeners).iterator();
		while (i.hasNext()) {
			CompletionListener nextListener=(CompletionListener) i.next();
			nextListener.onError(exception);
		}
	}
}
