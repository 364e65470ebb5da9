package com.syrobex.lib.j2cprotocol;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.LinkedList;

public class AssociationReader extends Thread {

	private static final long WAIT_TIME = 1000;
	private static final long READ_WAIT_TIME = 10000;
	private static final long YIELD_INTERVAL = 100;

	/**
	 * Reading stops once 100 messages are queued and restarts when the queue falls to 50 or fewer,
	 * which limits memory use.
	 */
	private static final int HIGH_WATERMARK = 100;
	private static final int LOW_WATERMARK = 50;

	private Association mAssociation;

	private DataInputStream mInput;
	private MessageFactory mMessageFactory;

	private LinkedList mMessageQueue = null;

	/*
	 * State variables, which should be set within the synchronized blocks
	 */
	private boolean mKeepReading = true;
	private boolean mHasFinished = false;
	private boolean mSuspended = false;
	private volatile boolean mReceivedDisconnect = false;

	// variable to store the appropriate J2cProtocolException when it occurs
	// - we'll rethrow this in getIncomingMessage if the exception occurs
	// - or if the input stream is at the end
	private J2cProtocolException mProtocolException = null;

	// Tracks whether or not an association is expecting a message. Setting this
	// value false
	// allows the code to calculate elapsed time while waiting for Pause/Resume.
	// messages
	// to be received.
	private boolean mExpectingInput = true;

	public AssociationReader(Association association, MessageFactory messageFactory, DataInputStream input) {
		// Named after the creating thread so the two can be paired in thread dumps.
		super("AssociationReader-" + Thread.currentThread().getName());

		mAssociation = association;
		mMessageFactory = messageFactory;
		mInput = input;

		mMessageQueue = new LinkedList();
	}

	/*
	 * Communication
	 */
	public synchronized void wakeup() {
		notifyAll();
	}

	/*
	 * Suspend/resume any reading done by the AssociationReader thread
	 */
	public synchronized void suspendReading() {
		mSuspended = true;
	}

	public synchronized void resumeReading() {
		mSuspended = false;
		wakeup();
	}

	public synchronized Message getIncomingMessage() throws J2cProtocolException {
		Message m = null;

		// Blocks only when there is neither queued input nor pending work; wakeup, a new message
		// or reader exit ends the wait. It may return null.
		if (mMessageQueue.size() == 0 && !mAssociation.haveWorkToDo() && !hasFinished())
			try {
				wait();
			} catch (InterruptedException e) {
			}

		int size = mMessageQueue.size();
		if (size > 0) {
			m = (Message) mMessageQueue.getFirst();
			mMessageQueue.removeFirst();
			// size - 1 is the queue length after removal, so reading restarts once 50 or fewer
			// remain.
			if (mKeepReading == false && size - 1 <= LOW_WATERMARK) {
				mKeepReading = true;
				wakeup();
			}
		}

		// The stored read exception, or end of input, is raised only after every queued message
		// has been taken.
		if (m == null && hasFinished()) {
			if (mProtocolException == null) {
				mProtocolException = new J2cAbruptDisconnectException("Reached end of input");
			}
			throw mProtocolException;
		}

		return m;
	}

	private synchronized void putIncomingMessage(Message message) {
		// Waits in 10 s slices while suspended or above the high watermark. When the association
		// is no longer active it stops waiting and queues anyway.
		while ((mSuspended || !mKeepReading) && mAssociation.isActive()) {
			// only wait for proper waiting time
			// and only if the Corplink active
			try {
				wait(READ_WAIT_TIME);
			} catch (InterruptedException e) {
			}
		}

		mMessageQueue.addLast(message);

		int size = mMessageQueue.size();
		if (mKeepReading && size >= HIGH_WATERMARK)
			mKeepReading = false;

		// Wakes the consumer only when the queue goes from empty to one.
		if (size == 1)
			wakeup();
	}

	public synchronized boolean hasIncomingMessage() {
		return mMessageQueue.size() > 0;
	}

	public synchronized int numberOfMessagesInQueue() {
		return mMessageQueue.size();
	}

	public synchronized void waitForShutdown() {
		try {
			// Takes at most one queued message and wakes the reader if it was waiting.
			getIncomingMessage(); // Flush socket
		} catch (J2cProtocolException e) {
			// Ignore exception
		}

		if (!hasFinished()) {
			try {
				trace("Waiting for read thread to finish");
				// Waits at most 1 s; the reader's exit also wakes this wait.
				wait(WAIT_TIME);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Reads code and then message, which is constructed by the message factory
	 * from the resulting code.
	 */
	private Message readMessage() throws J2cProtocolException {
		mAssociation.getReadStopWatch().start();
		try {
			int code = readMessageCode(mExpectingInput);
			Message message = null;
			try {
				message = mMessageFactory.createMessage(code, mAssociation.getInputBuffer());
			} catch (J2cProtocolException e) {
				// re-throw, with additional information
				J2cProtocolException ex = new J2cProtocolException(e.getMessage()
						+ " received while reading from input stream.");
				ex.setStackTrace(e.getStackTrace());
				throw ex;
			}
			message.read(mInput);
			mAssociation.incrementBytesRead(message.getLength() + 2);
			// After a PauseReply or NoDataToSend, time blocked waiting for the next code is
			// counted as pause time.
			mExpectingInput = !isStopStreamingMessage(message);
			return message;
		} catch (IOException e) {
			throw new J2cAbruptDisconnectException("Connection lost (" + e.toString() + ")", e);
		} finally {
			mAssociation.getReadStopWatch().stop();
		}
	}
	
	private int readMessageCode( boolean expectingInput ) throws IOException {
		if( !expectingInput ) {
			mAssociation.getPauseStopWatch().start();
		}
		try {
			return mInput.readUnsignedShort();
		} finally {
			if( !expectingInput ) {
				mAssociation.getPauseStopWatch().stop();
			}
		}
	}

	/**
	 * Determines if a received message signifies that input should be put into
	 * non streaming mode.
	 */
	private boolean isStopStreamingMessage(Message message) {
		return (message instanceof PauseReplyMessage) || (message instanceof NoDataToSendMessage);
	}
	
	public boolean hasReceivedDisconnect() {
		return mReceivedDisconnect;
	}

	private synchronized boolean hasFinished() {
		return mHasFinished;
	}

	private synchronized void setFinished(boolean hasFinished) {
		mHasFinished = hasFinished;
	}

	/**
	 * Keep the CPU from monopolizing the processor by yielding regularly.
	 */
	private void readLoop() {
		boolean keepReading = true;
		long yieldTime = System.currentTimeMillis() + YIELD_INTERVAL;
		while (keepReading) {
			if (System.currentTimeMillis() >= yieldTime) {
				Thread.yield();
				yieldTime = System.currentTimeMillis() + YIELD_INTERVAL;
			}

			Message inputMessage = null;
			try {
				inputMessage = readMessage();
				if (inputMessage instanceof DisconnectMessage) {
					mReceivedDisconnect = true;
				}
				// Messages are only queued while servicing.
				if (mAssociation.isServicing()) {
					putIncomingMessage(inputMessage);
				}
			} catch (J2cProtocolException e) {
				keepReading = false;
				// This write is not synchronized; it becomes visible through the synchronized
				// setFinished in run.
				mProtocolException = e; // store exception to rethrow in
				// getIncomingMessage()
				if (mAssociation.isServicing())
					trace("Read loop ending with " + e.toString());
			}
		}
	}

	public void run() {
		try {
			readLoop();
		} finally {
			synchronized (this) {
				// Set under the lock together with the notify, so getIncomingMessage and
				// waitForShutdown cannot miss reader exit.
				setFinished(true);
				wakeup();
			}
		}
	}

	private void trace(String message) {
		mAssociation.trace(message);
	}

} // end of class AssociationReader
