package MelvaVo;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Purpose: Processes queued commands on a background thread, filtering out redundant commands as they come in
 */
public class CommandProcessor extends Thread {
	/**
	 * A queued command: run() does its work; an enabled command is never filtered out.
	 */
	public interface Command extends Runnable {
		boolean isEnabled();
	}

	/**
	 * Created and started on the first getInstance call.
	 */
	private static CommandProcessor instance;

	// Set while an initialization is in progress; commands stay queued until it ends.
	private AtomicBoolean initFlag= new AtomicBoolean(false);
	private AtomicLong initThreadId = new AtomicLong(0);
	
	// This flag reflects the processing thread state, it is used to be sure we complete the last command before
	// we start allowing new "initialization" events.
	private AtomicBoolean processing= new AtomicBoolean(false);

	// Queued command.
	public final ConcurrentLinkedQueue commandQueue= new ConcurrentLinkedQueue();
	public LinkedList filteredQueue= new LinkedList();

	private AtomicBoolean running= new AtomicBoolean(false);

	// Use this to get the CommandProcessor
	public static CommandProcessor getInstance() {
		if (instance == null) {
			instance= new CommandProcessor();
			instance.start();
		}
		return instance;
	}

	@Override
	public void start() {
		// compareAndSet lets a repeated start call skip Thread.start, which would throw on a
		// second start.
		if (running.compareAndSet(false, true)) {
			super.start();
		}
	}

	public void stopRunning() {
		running.set(false);
	}

	public boolean isInitializing() {
		return initFlag.get();
	}

	@Override
	public void run() {
		while (running.get()) {
			// Polls every 100 ms. While initFlag is set nothing runs, even with commands queued.
			// An interrupt ends the loop.
			if (filteredQueue.isEmpty() && commandQueue.isEmpty() || initFlag.get()) {
				// Queues are empty, wait.
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					running.set(false);
				}
			} else {
				// commands in Queue, execute them.
				try {
					// A command that throws was already removed from filteredQueue, so it is
					// dropped; later ones run on the next pass.
					processing.set(true);
					executeCommands();
				} catch (Exception e) {
					// If any exceptions occur, don't crash.
				} finally {
					processing.set(false);
				}
			}
		}
	}

	private void executeCommands() {
		if (!commandQueue.isEmpty()) {
			filterCommands(); // Filter out redundant commands.
		}
		int size= filteredQueue.size();
		Log.trace("CommandProcessor: Filtered command queue contains " + size + " commands." + (size > 0 ? " Now executing" : "") +
				" initEventCount:" + initFlag + " isProcessing: " + processing);
		for (Iterator iter= filteredQueue.iterator(); iter.hasNext(); ) {
			// compareAndSet(false, false) only reads the flag. A started initialization stops the
			// batch after the current command, and the rest stay queued.
			if (initFlag.compareAndSet(false, false)) {
				Command command= (Command)iter.next();
				iter.remove();

				Log.trace("CommandProcessor: Start Execute command [" + command.toString() + "]");
				command.run();
				Log.trace("CommandProcessor: Done Execute command [" + command.toString() + "]");
			} else {
				break;
			}
		}
	}

	/**
	 * Enabled commands are all kept in order. Of the disabled ones, only the latest of each class
	 * survives, moved to the end. For example, disabled A1, enabled E, disabled A2 gives E, A2.
	 */
	public void filterCommands() {
		Set types= new HashSet();

		// Find the classes of disabled commands already in the filtered queue.
		for (Iterator iter= filteredQueue.iterator(); iter.hasNext(); ) {
			Command callback= (Command)iter.next();
			if (!callback.isEnabled()) {
				types.add(callback.getClass());
			}
		}

		// Filter all commands being queued up. A disabled command replaces an earlier disabled command
		// of the same class.
		while (!commandQueue.isEmpty()) {
			Command command= (Command)commandQueue.poll();
			// poll can return null; that entry is skipped.
			if (command == null) {
				continue;
			}

			if (command.isEnabled()) {
				// Enabled commands can not be discarded so queue them up.
				Log.trace("CommandProcessor: Add command: " + command);
				filteredQueue.add(command);
			} else if (!types.contains(command.getClass())) {
				// First disabled command of its class.
				types.add(command.getClass());
				Log.trace("CommandProcessor: Add command: " + command);
				filteredQueue.add(command);
			} else {
				// Remove the earlier disabled command of the same class and queue this one instead.
				Log.trace("CommandProcessor: Filtered out command: " + command);
				for (Iterator filteredIter= filteredQueue.iterator(); filteredIter.hasNext(); ) {
					Command filteredCommand= (Command)filteredIter.next();
					if (filteredCommand.getClass().equals(command.getClass()) &&
							!filteredCommand.isEnabled()) {
						filteredIter.remove();
						break;
					}
				}
				filteredQueue.add(command);
			}

		}

	}

	// Use this to enqueue a command for processing
	// Returns number of remaining commands in queue.
	public int enqueue(Command command) {
		if (null != command) {
			Log.trace("CommandProcessor: Queue command: " + command);
			commandQueue.add(command);
		}
		// The count covers only unfiltered commands, not those already moved to filteredQueue.
		return commandQueue.size();
	}

	// Use this method to indicate that viewer is initializing.
	//
	// Queued commands are not run until endInitialization() is called.
	public void startInitialization() {
		// Forbid activity in a different thread until this one is done.
		long currentId = Thread.currentThread().getId();
		
		// Read only: fails if this thread already owns an initialization, so it is not reentrant.
		if (initThreadId.compareAndSet(currentId, currentId)) {
			throw new IllegalStateException("CommandProcessor: Can only start one initialization at a time in the same thread");
		}
		
		// Block until we can start initialization (i.e.: set flag)
		int timeOut = 0;
		// Waits for another thread's initialization to end, warning about every 5 s (100 × 50 ms).
		// Once the flag is won, the id is spun in until it is back at 0, because
		// endInitialization clears the flag before the id.
		while (!initFlag.compareAndSet(false, true)) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Log.exception("Thread was interrupted", e);
			}
			timeOut++;
			if (timeOut > 100) {
				// That's 5 seconds !  That's more than tolerable ! 
				// If the call is waiting that long, something has gone wrong.  Time to tell someone about it.
				Log.warning("CommandProcessor: StartInitialization is still blocked waiting. for an endInitialization.");
				timeOut = 0; // reset..
			}
		}
		// initFlag has been set, record the thread id
		while(!initThreadId.compareAndSet(0, currentId));
		
		// Ensure currentRun command is done...
		if (currentId != this.getId()) {
			// Skipped on the processor thread itself, which would otherwise wait on its own
			// processing flag forever.
			timeOut = 0;
			while (!processing.compareAndSet(false, false)) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					Log.exception("Thread was interrupted", e);
				}
				timeOut++;
				if (timeOut > 100) {
					// That's 5 seconds !  That's more than tolerable ! 
					// If the call is waiting that long, something has gone wrong.  Time to tell someone about it.
					Log.warning("CommandProcessor: StartInitialization is still blocked waiting. for the current command to complete!");
					timeOut = 0; // reset..
				}
			}
		}
		
		Log.trace("CommandProcessor: Received START_INITIALIZATION, commands will go in the queue until done initializing.");
	}

	// Use this method to indicate that viewer is done initializing.
	// 
	// Must be called from the thread that started the initialization; queued commands can then be processed.
	public void endInitialization() {
		long currentId = Thread.currentThread().getId();
		// Only the owning thread may end; the flag is cleared before the id is reset to 0.
		if (!initThreadId.compareAndSet(currentId, currentId)) {
			throw new IllegalStateException("CommandProcessor: endInitialization() call is unbalanced, cannot end the initialization of another thread.");
		}
		if (!initFlag.compareAndSet(true, false)) {
			throw new IllegalStateException("CommandProcessor: endInitialization() call is unbalanced");
		}
		initThreadId.set(0);
		Log.trace("CommandProcessor: Received END_INITIALIZATION.");
	}

	/**
	 * Returns only when both queues are empty and no batch is running. Interrupts are ignored, and
	 * it keeps waiting while initFlag holds commands back.
	 */
	public void waitUntilIdle() {
		// command receiver is async, the calling thread must make sure the queue is
		// both empty and not running before moving on.

		while (!(commandQueue.isEmpty() && filteredQueue.isEmpty()) || processing.get()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}
}
