package com.syrobex.tools.lib.backgroundthread;

/**
 * Interface to be implemented by handlers for reporting exceptions
 * from background threads.
 */
public interface BackgroundThreadExceptionHandler
{
    /**
     * Called when the processing thread stops because of an uncaught throwable; the scheduler does
     * not restart it.
     */
    public void reportThreadExit(Throwable ex);
    public void reportTaskException(BackgroundTask task, Throwable ex);
}
