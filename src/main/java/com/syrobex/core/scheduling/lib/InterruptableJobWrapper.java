/*
 * Runs a wrapped job while remembering which thread is running it, so that interrupt can interrupt
 * that thread and also pass the interrupt on to the wrapped job when it supports interruption. It
 * also implements NonSimultaneousJob.
 */
package com.syrobex.core.scheduling.lib;

import com.google.common.base.Preconditions;

import java.util.concurrent.atomic.AtomicReference;

import org.quartz.InterruptableJob;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.UnableToInterruptJobException;

final class InterruptableJobWrapper implements InterruptableJob, NonSimultaneousJob {
	private final Job mImplementation;
	private final AtomicReference<Thread> mExecutingThread;

	InterruptableJobWrapper( Job implementation ) {
		mImplementation = implementation;
		mExecutingThread = new AtomicReference<>();
	}

	@Override
	public void execute( JobExecutionContext context ) throws JobExecutionException {
		// compareAndSet from null means a second concurrent execute on the same wrapper fails with
		// IllegalArgumentException instead of overwriting the recorded thread.
		Preconditions.checkArgument( mExecutingThread.compareAndSet( null, Thread.currentThread() ), "Executing thread was already set" );
		try {
			mImplementation.execute( context );
		} finally {
			// Cleared in finally, so a later interrupt no longer hits this thread once the job has
			// finished or thrown.
			mExecutingThread.set( null );
		}
	}

	@Override
	public void interrupt() throws UnableToInterruptJobException {
		Thread thread = mExecutingThread.get();
		if( thread != null ) {
			thread.interrupt();
		}
		if( mImplementation instanceof InterruptableJob ) {
			( (InterruptableJob)mImplementation ).interrupt();
		}
	}
}
