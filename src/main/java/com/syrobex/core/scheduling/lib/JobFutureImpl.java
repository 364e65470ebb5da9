/*
 * Passes a job's results from producers to consumers through a blocking queue. Producers call
 * offer for intermediate events and offerFinal exactly once; offerFinal enqueues the last event
 * followed by an end-of-stream marker. Consumers read through get, poll or drain. When the item
 * just taken is followed by the marker, the marker is removed, the future is flagged drained, and
 * that item is kept, so every later read returns it again.
 */
package com.syrobex.core.scheduling.lib;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.SchedulerException;

/** @see JobFuture */
final class JobFutureImpl implements JobFuture {
	/**
	 * Sentinel queued only after the final event. checkEndOfStream removes it right after the item
	 * before it, so callers never receive it.
	 */
	private static final Object END_OF_STREAM = new Object();

	private final JobDetail mJob;

	private final BlockingQueue<Object> mResults;
	/**
	 * Holds the most recently taken item; once drained, take and tryPoll return this final item
	 * instead of reading the queue.
	 */
	private final AtomicReference<Object> mLastResult;
	private final AtomicBoolean mResultsPending, mResultsDrained;

	/**
	 * mTakeSynch lets only one consumer take at a time. mOfferSynch keeps offerFinal's two
	 * enqueues atomic with respect to the peek in checkEndOfStream.
	 */
	private final Object mTakeSynch;
	private final Object mOfferSynch;

	/** Creates a new job future for a specific job. */
	JobFutureImpl( JobDetail job ) {
		mJob = checkNotNull( job );

		mResults = new LinkedBlockingQueue<>();
		mLastResult = new AtomicReference<>( null );
		mResultsPending = new AtomicBoolean( true );
		mResultsDrained = new AtomicBoolean( false );

		mTakeSynch = new Object();
		mOfferSynch = new Object();
	}

	@Override
	public JobDetail getJobDetail() {
		return mJob;
	}

	@Override
	public JobExecutionContext get() throws InterruptedException, SchedulerException {
		Object result;
		synchronized( mTakeSynch ) {
			result = take();
		}
		return unpack(result);
	}

	@Override
	public JobExecutionContext poll( long timeout, TimeUnit unit ) throws InterruptedException, SchedulerException, JobTimeoutException {
		checkArgument( timeout > 0, "Timeout must be positive, use get() if time out is not needed." );
		Object result;
		synchronized( mTakeSynch ) {
			result = tryPoll( timeout, unit );
		}
		// A null from tryPoll means nothing arrived within the timeout.
		if( result == null ) {
			throw new JobTimeoutException( "Poll operation times out." );
		}
		return unpack(result);
	}

	/**
	 * Failures travel through the queue as SchedulerException objects and are rethrown here,
	 * including on repeated reads after draining.
	 */
	private JobExecutionContext unpack(Object item) throws SchedulerException {
		if( item instanceof SchedulerException ) {
			throw (SchedulerException)item;
		}
		return (JobExecutionContext)item;
	}

	private Object tryPoll( long timeout, TimeUnit unit ) throws InterruptedException {
		if( isDrained() ) {
			return mLastResult.get();
		}

		Object head = mResults.poll( timeout, unit );
		if( head != null ) {
			setLastResultIfReachEndOfStream( head );
		}
		return head;
	}

	private Object take() throws InterruptedException {
		if( isDrained() ) {
			return mLastResult.get();
		}

		Object head = mResults.take();
		setLastResultIfReachEndOfStream( head );
		return head;
	}

	/**
	 * For example, after offerFinal(ctx) the queue holds ctx then the marker. Taking ctx finds the
	 * marker at the head, removes it, flags the future drained and records ctx.
	 */
	private void setLastResultIfReachEndOfStream( Object head ) throws InterruptedException {
		checkState( !END_OF_STREAM.equals( head ), "Next event cannot be the end of stream marker" );
		boolean endOfStream = checkEndOfStream();
		if( endOfStream ) {
			checkState( mResultsDrained.compareAndSet( false, true ), "Results were already flagged as drained" );
		}
		mLastResult.set( head );
	}

	private boolean checkEndOfStream() throws InterruptedException {
		boolean endOfStream;
		synchronized( mOfferSynch ) {
			// Because offerFinal adds the final event and the marker in one block, the marker is
			// already present by the time the final event has been taken.
			endOfStream = END_OF_STREAM.equals( mResults.peek() );
		}
		if( endOfStream ) {
			checkArgument( END_OF_STREAM.equals( mResults.take() ), "End of stream is true but next object is not the marker" );
			return true;
		}
		return false;
	}

	void offer( Object event ) {
		synchronized( mOfferSynch ) {
			// An offer made after offerFinal fails with IllegalStateException.
			checkState( mResultsPending.get(), "Result stream is already closed" );
			checkState( mResults.offer( event ), "Unable to post event to the queue" );
		}
	}

	void offerFinal( Object event ) {
		synchronized( mOfferSynch ) {
			// Only the first close succeeds; a second offerFinal throws.
			checkState( mResultsPending.compareAndSet( true, false ), "Unable to close result stream since it was already closed" );
			checkState( mResults.offer( event ), "Unable to post final event to the queue" );
			checkState( mResults.offer( END_OF_STREAM ), "Unable to post end of stream to the queue" );
		}
	}

	@Override
	public boolean isDone() {
		// True as soon as offerFinal has run, even if its results are still unread.
		return !mResultsPending.get();
	}

	@Override
	public JobExecutionContext drain() throws InterruptedException, SchedulerException {
		// Intermediate results and stored scheduling failures are discarded until the final item
		// is reached. On interrupt the flag is restored and the loop stops, so the closing get may
		// block or throw.
		while( !isDrained() ) {
			try {
				get();
			} catch( InterruptedException e ) {
				Thread.currentThread().interrupt();
				break;
			} catch( SchedulerException ignored ) {}
		}
		return get();
	}

	@Override
	public boolean isDrained() {
		return mResultsDrained.get();
	}
}
