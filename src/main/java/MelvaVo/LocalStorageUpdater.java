package MelvaVo;

import DataStructures.WorkQueue;

/**
 * Single background thread at minimum priority. It runs queued tasks one at a time, pausing while
 * disabled and until a second has passed since the last recorded activity.
 */
public class LocalStorageUpdater implements Runnable {
	private final static int MIN_INTERVAL_MILLIS  = 1000;
	private final static int MAX_SLEEP_MILLIS     =   25;
	
	private static LocalStorageUpdater instance;
    private final WorkQueue queue;
    private volatile boolean running;
    private volatile long lastActivityMillis = 0;
    private boolean enabled = true;
    
    private LocalStorageUpdater(final WorkQueue queue) {
        this.queue = queue;
        final Thread thread = new Thread(this, "CacheAndDatabaseUpdater.LocalStorageUpdater");
        thread.setPriority(Thread.MIN_PRIORITY);
        running = true;
        thread.start();
    }
    
    public static synchronized LocalStorageUpdater getInstance() {
    	if(instance == null) {
        	instance = new LocalStorageUpdater(new WorkQueue());
    	}
    	return instance;
    }
    
    public synchronized void setEnabled(final boolean enabled) {
    	this.enabled = enabled;
    	notifyAll();
    }

    /**
     * Blocks the worker until setEnabled(true) is called. Interrupts are ignored and the wait
     * resumes.
     */
    private synchronized void waitWhileDisabled() {
        while(!enabled) {
            try {
                wait();
            } catch (InterruptedException e) {
            	// Ignore
            }
        }
    }

    public void addWork(Runnable runnable) {
        queue.addWork(runnable);
    }

    public void setLastActivity(long millis) {
        this.lastActivityMillis = millis;
    }

	public void run() {
		while (running) {
			waitWhileDisabled();
			Runnable task = (Runnable)queue.getWork();
			waitWhileDisabled();
			// The idle wait happens after the task is taken, so activity recorded while blocked on
			// the queue still delays that task.
			waitForIdle();
			try
			{
                long start = System.currentTimeMillis();
                task.run();
                // To give other things a chance to run, we sleep in relation to
                // the length of time it takes to run the task.  A longer
                // running task has a longer sleep, up to a constant maximum.
                long sleepTime = System.currentTimeMillis() - start;
                // The sleep equals the task's run time, capped at MAX_SLEEP_MILLIS. A 10 ms task
                // sleeps 10 ms; a 200 ms task sleeps 25 ms.
                Thread.sleep(Math.min(sleepTime, MAX_SLEEP_MILLIS));
            } catch(Throwable e) {
            }
		}
	}
    
    private void waitForIdle() {
        for (long ms = idleMillis(); ms < MIN_INTERVAL_MILLIS; ms = idleMillis()) {
            try {
                // Sleeps the remaining time plus one, then re-checks in case new activity was
                // recorded. With 400 ms idle, it sleeps 601 ms.
                Thread.sleep((MIN_INTERVAL_MILLIS - ms) + 1);
            } catch (InterruptedException e) {
                // Ignore
            }
        }
    }

    private long idleMillis() {
        // Return the amount of time since the last recorded activity
        long idleMillis = System.currentTimeMillis() - lastActivityMillis;
        // Clamped so a clock set backwards cannot produce a negative idle time.
        if (idleMillis < 0) {
            // Never return a negative value
            idleMillis = 0;
        }
        return idleMillis;
    }
}
