package com.syrobex.lib.j2cprotocol;

import TimeUtilities.StopWatch;
import TimeUtilities.StopWatch.StopWatchFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The Association class implements the basic state machine that is common to
 * the client library in the lib/j2cprotocol directory and the server library in
 * the server/j2cbackend directory.
 */
public abstract class Association {
	public static final int NORMAL_STATUS = 0;
	public static final int SERIES_ERROR_STATUS = 1;
	public static final int CODESTREAM_ERROR_STATUS = 2;
	public static final int ABNORMAL_STATUS = 3;
	public static final int INCOMPATIBLE_VERSION = 4;
	public static final int INVALID_USERNAME = 5;
	public static final int SERIES_WITHOUT_IMAGE_DATA_STATUS = 6;

	public static final int DEFAULT_BUFFER_LENGTH = 20480;
	public static final int MAJOR_VERSION_NUMBER = 0;
	public static final int MINOR_VERSION_NUMBER = 1;
	public static final int SIZE_OF_INT = 4;
	public static final int SIZE_OF_SHORT = 2;

	public static final int MAXIMUM_UNSIGNED_SHORT_VALUE = 65535;
	public static final long MAXIMUM_PROCESS_LOOP_TIME = 100;

	public static class ConnectionState {

		// When constructed, we are not associated.
		public static ConnectionState INITIAL = new ConnectionState("INITIAL");
		public static ConnectionState SERVICING = new ConnectionState("SERVICING");
		public static ConnectionState SHUTTING_DOWN = new ConnectionState("SHUTTING_DOWN");

		public static ConnectionState FINISHED = new ConnectionState("FINISHED");

		private String mName;

		private ConnectionState(String name) {
			this.mName = name;
		}

		public String toString() {
			return mName;
		}

	}

	private DataInputStream mInput;
	private DataOutputStream mOutput;

	private MessageFactory mMessageFactory;

	private State mAssociationState = State.UNCONNECTED;

	private DisconnectMessage mDisconnectMessage = null;
	private volatile boolean mRequestDisconnect = false;

	/**
	 * Only the default until setupBuffers is called; getInputBuffer allocates a fresh array of
	 * this length on every call.
	 */
	private int mMaximumBufferLength = 1024;
	private byte[] mOutputBuffer;

	// Stop watch that can be used to time the duration of the connection.
	private final StopWatch mTimeConnected;
	private final StopWatch mTimePaused;
	// Stop watch to keep track of how long the reader thread blocks while
	// waiting for data
	private final StopWatch mTimeReading;

	/**
	 * Cleared while paused locally or by the peer, which holds back createOutgoingMessage during
	 * DATA_EXCHANGE.
	 */
	private boolean mOkToSend = true;

	// Following only needed in multithreaded clients
	private AssociationReader mReader;

	// Finished means shutting down is complete.
	private volatile ConnectionState mConnectionState = ConnectionState.INITIAL;

	// Following are variables to track whether there has been a request to
	// pause a pause message is to be sent to the other end.
	private int mPauseCounter = 0;
	private Message mPauseMessage = null;

	// Flags for starting/currently in idle state
	private boolean mShouldSendNoDataMessages = false;
	private boolean mNoDataMessageAlreadySent = false;

	// Stops multiple calls to close
	private volatile boolean mIsClosed;

	// Keeps track of whether work needs to be done
	private volatile int mWorkCounter = 1;
	
	// Synchronize on mDisconnectMessageLock when setting the disconnect message.
	private final Object mDisconnectMessageLock = new Object();
	private long mBytesRead = 0;
	private long mBytesWritten = 0;

	public Association(InputStream inStream, OutputStream outStream, MessageFactory messageFactory) {
		// Calls constructor with the default factory.
		this(inStream, outStream, messageFactory, StopWatch.DEFAULT_STOP_WATCH_FACTORY);
	}// end of constructor Association

	public Association(InputStream inStream, OutputStream outStream, MessageFactory messageFactory,
			StopWatchFactory stopWatchFactory) {
		mInput = new DataInputStream(new BufferedInputStream(inStream));
		mOutput = new DataOutputStream(new BufferedOutputStream(outStream));
		mMessageFactory = messageFactory;
		mIsClosed = false;
		// Initializes stop watches with the stop watch factory.
		mTimeConnected = stopWatchFactory.createStopWatch();
		mTimePaused = stopWatchFactory.createStopWatch();
		mTimeReading = stopWatchFactory.createStopWatch();
	}// end of constructor Association

	public StopWatch getConnectionStopWatch() {
		return mTimeConnected;
	}
	
	public StopWatch getPauseStopWatch() {
		return mTimePaused;
	}
	
	public StopWatch getReadStopWatch() {
		return mTimeReading;
	}
	
	public abstract Message createOutgoingMessage();

	public abstract void handleNextIteration();

	public abstract void debug(String message);

	public abstract void trace(String message);
	
	public abstract void error(String message, Throwable error);
	
	/**
	 * This is used when the Association needs to request that corelink
	 * disconnect it.
	 */
	public void setDisconnectMessage(DisconnectMessage disconnectMessage) {
		// The first recorded message wins; a later call still raises the request flag and wakes
		// the loop, but sends the earlier message.
		recordDisconnectMessage(disconnectMessage);
		mRequestDisconnect = true;
		wakeup();
	}// end of method setDisconnectMessage
	
	/**
	 * Record the disconnect message, if an earlier one doesn't already exist.
	 */
	public void recordDisconnectMessage(DisconnectMessage disconnectMessage) {
		synchronized(mDisconnectMessageLock) {
			// Keeps the first disconnect reason, so a later one cannot overwrite the original
			// cause.
			if (mDisconnectMessage != null) return;
	
			mDisconnectMessage = disconnectMessage;
		}
	}

	public DisconnectMessage getDisconnectMessage() {
		synchronized(mDisconnectMessageLock) {
			return mDisconnectMessage;
		}
	}
	
	private boolean disconnectRequested() {
		return mRequestDisconnect;
	}// end of method disconnectRequested

	/**
	 * Moves the state to shutdown, which will stop the servicing loop.
	 */
	public void stopServicing() {
		setConnectionState(ConnectionState.SHUTTING_DOWN);
	}// end of method stopServicing

	public byte[] getInputBuffer() {
		return new byte[mMaximumBufferLength];
	}// end of method getInputBuffer

	public byte[] getOutputBuffer() {
		return mOutputBuffer;
	}// end of method getOutputBuffer

	public void setupBuffers(int bufferSize) {
		this.mMaximumBufferLength = bufferSize;
		mOutputBuffer = new byte[mMaximumBufferLength];
	}// end of setupBuffers

	public State getState() {
		return mAssociationState;
	}// end of method getState

	public void advanceState(Message msg) {
		mAssociationState = mAssociationState.getNextState(msg);
	}// end of method advanceState

	public void writeMessage(Message message) throws J2cProtocolException {
		try {
			mOutput.writeShort(message.getCode());
			message.write(mOutput);
			mOutput.flush();
			// The extra 2 counts the message code written by writeShort before the body.
			mBytesWritten += message.getLength() + 2;
		} catch (IOException e) {
			// If we have previously received a disconnect message, then don't
			// be surprised
			// if the other end also sent one and closed the connection
			if (!mReader.hasReceivedDisconnect()) {
				throw new J2cAbruptDisconnectException(e);
			} else {
				trace("Unimportant write error: " + e + " (reader has received DisconnectMessage)");
			}
		}
	}

	public void setConnectionState(ConnectionState connectionState) {
		mConnectionState = connectionState;
	}

	public boolean isServicing() {
		return (mConnectionState == ConnectionState.SERVICING);
	}

	public boolean isShuttingDown() {
		return (mConnectionState == ConnectionState.SHUTTING_DOWN);
	}

	public boolean isActive() {
		ConnectionState connectionState = mConnectionState;
		return (connectionState == ConnectionState.SERVICING || connectionState == ConnectionState.SHUTTING_DOWN);
	}

	// Begins the process of servicing the association and sending and
	// receiving messages
	// Returns when the association has been serviced and received a disconnect
	// message
	public void serviceAssociation() throws J2cProtocolException {
		setConnectionState(ConnectionState.SERVICING);
		mTimeConnected.start();
		try {
			serviceLoop();
			// SHUTTING_DOWN makes the reader stop queueing and stops putIncomingMessage from
			// blocking while the reader drains.
			setConnectionState(ConnectionState.SHUTTING_DOWN);
			if (mReader != null) {
				mReader.waitForShutdown();
			}
			setConnectionState(ConnectionState.FINISHED);
		} catch (J2cProtocolException e) {
			try {
				// Best effort to tell the peer why the connection failed; the original exception
				// is rethrown either way.
				DisconnectMessage msg = new DisconnectMessage(Association.ABNORMAL_STATUS, "Exception in serviceAssociation: " + e.getMessage());					
				writeMessage(msg);				
			}catch(Throwable t) {					
				// Ignore exception here because the exception thrown below is more important.			
			}
			
			throw e;
		} finally {
			mTimeConnected.stop();
			logConnectionStats();
		}
	}// end of the association service function

	/**
	 * Repeatedly service the association until the association's state is
	 * "shutdown"
	 */
	private void serviceLoop() throws J2cProtocolException {
		Message message;
		AnswerableMessage answerable;
		/*
		 * come to the source of all the requests from the viewer, the loop that
		 * listens to the viewer.
		 */
		trace("Creating a read thread");
		createReadThread();

		while (isServicing()) {
			// The first source checked wins: a pending disconnect, then an answer, then a normal
			// outgoing message, then a pause or resume request, then NoDataToSend.
			Thread.yield(); // Allow other threads to proceed
			// before we do likely long calculations.
			message = null;

			answerable = processIncomingMessages();

			handleNextIteration();

			if (isShuttingDown()) {
				message = null;
			}

			if (disconnectRequested()) {
				message = getDisconnectMessage();
			}

			if (message == null && answerable != null) {
				message = answerable.createAnswerMessage(this);
			}

			// Outside DATA_EXCHANGE, outgoing messages are still created while paused so the
			// handshake can progress.
			if (message == null && (isOkToSend() || getState() != State.DATA_EXCHANGE)) {
				message = createOutgoingMessage();
			}

			if (message == null && mPauseMessage != null) {
				// pause and resume set mPauseMessage under the same lock, so taking and clearing
				// it together keeps a request from being lost.
				synchronized (this) {
					message = mPauseMessage;
					mPauseMessage = null;
				}
			}

			// Each pass uses up one unit of work; sending a message puts it back so the reader
			// does not block before the next pass.
			decrementWorkCounter();
			if (message != null) {
				incrementWorkCounter();
			}

			if (message == null) {
				// Sent only once the other sources are empty, and at most once until a message
				// arrives again.
				message = getNoDataToSendMessage();
			}

			if (message != null) {
				writeMessage(message);
				handleDisconnectMessage(message);
				message.updateAssociationOnOutput(this);
			}
		}

		// Close the output stream
		try {
			mOutput.close();
		} catch (IOException e) {
			trace("Unexpected exception when closing output: " + e.toString());
		}
		trace("Stopped servicing");
	}

	private AnswerableMessage processIncomingMessages() throws J2cProtocolException {
		Message incoming = null;
		AnswerableMessage answerable = null;
		long stopTime;
		long messageStartTime = System.currentTimeMillis();

		// Pause the reader thread during processing of received messages.
		if (mReader.hasIncomingMessage()) {
			mReader.suspendReading();
		}
		do {
			incoming = mReader.getIncomingMessage();

			if (incoming != null) {
				incoming.validateMessage(mAssociationState);
				// Any incoming message re-arms NoDataToSend so it can be sent again.
				mNoDataMessageAlreadySent = false;
				incoming.process(this);
				incoming.updateAssociationOnInput(this);
				advanceState(incoming);
			}

			if (incoming instanceof AnswerableMessage) {
				answerable = (AnswerableMessage) incoming;
			}

			stopTime = System.currentTimeMillis() - messageStartTime;
		} while (!(incoming instanceof DisconnectMessage) && answerable == null
				&& stopTime < MAXIMUM_PROCESS_LOOP_TIME && mReader.hasIncomingMessage());

		int numberOfUnprocessedMessages = mReader.numberOfMessagesInQueue();
		if (stopTime >= MAXIMUM_PROCESS_LOOP_TIME && numberOfUnprocessedMessages > 0) {
			debug("Cannot consume all messages. Elapsed time = " + stopTime + ", messages remaining = "
					+ numberOfUnprocessedMessages);
		}

		// Resume and wake up the reader thread again.
		mReader.resumeReading();

		return answerable;
	}

	private Message getNoDataToSendMessage() {
		// Only send this message if it hasn't already been sent,
		// the outgoing messages haven't been shut off,
		// the corelink is in a state where we can send images,
		// and the view state controller wants us to send images.
		if (!mShouldSendNoDataMessages) {
			return null;
		}

		if (mNoDataMessageAlreadySent) {
			return null;
		}

		if (getState() != State.DATA_EXCHANGE) {
			return null;
		}

		if (!isOkToSend()) {
			return null;
		}

		trace("Sending NoDataToSendMessage");
		mNoDataMessageAlreadySent = true;
		return new NoDataToSendMessage();
	}

	private void handleDisconnectMessage(Message bufferToSend) throws J2cProtocolException {
		if (bufferToSend instanceof DisconnectMessage) {
			logDisconnectMessage((DisconnectMessage) bufferToSend);
			drainInputMessages();
		}
	}

	private void logDisconnectMessage(DisconnectMessage msg) {
		String logMessage = "Disconnect status = " + msg.getStatus() + ": " + msg.getDescription();
		if (msg.getStatus() == Association.NORMAL_STATUS) {
			trace(logMessage);
		} else {
			trace("ERROR: Abnormal disconnect for association. " + logMessage);
		}
	}

	private void drainInputMessages() throws J2cProtocolException {
	}

	public void close() {
		// The flag is not set atomically, so two threads calling close at once can both close the
		// streams.
		if (mIsClosed) {
			return;
		}
		mIsClosed = true;
		try {
			mOutput.close();
			mInput.close();
		} catch (IOException e) {
			trace("Unexpected exception closing input or output stream: " + e);
		}
	}

	public boolean isClosed() {
		return mIsClosed;
	}

	/** Close input and output streams if they are still open. */
	public void finalize() {
		// ignore problems here
		try {
			if (!mIsClosed) {
				close();
			}
		} catch (Exception e) {
		}
	}

	public void logConnectionStats() {
	}

	/**
	 * Indicates that this number of bytes was read.
	 */
	public void incrementBytesRead(long count) {
		mBytesRead += count;
	}

	public long getBytesRead() {
		return mBytesRead;
	}

	public long getBytesWritten() {
		return mBytesWritten;
	}

	public void setSendNoDataMessages(boolean value) {
		mShouldSendNoDataMessages = value;
	}

	public void setOkToSend(boolean flag) {
		mOkToSend = flag;
	}

	public boolean isOkToSend() {
		return mOkToSend;
	}

	/*
	 * Methods that let other threads know whether they can notify the
	 * AssociationServicer that it needs to do processing
	 */
	private synchronized void incrementWorkCounter() {
		// A negative count is reset to 1 rather than incremented.
		if (mWorkCounter >= 0) {
			mWorkCounter++;
		} else {
			mWorkCounter = 1;
		}
	}

	private synchronized void decrementWorkCounter() {
		if (mWorkCounter > 0) {
			mWorkCounter--;
		} else {
			mWorkCounter = 0;
		}
	}

	public boolean haveWorkToDo() {
		return mWorkCounter > 0;
	}

	/*
	 * Methods that support multi-threaded use of Association
	 */
	public void wakeup() {
		if (mReader == null) {
			return;
		}

		incrementWorkCounter();
		mReader.wakeup();
	}

	/*
	 * API to support pausing and resuming of the connection
	 */
	public void pause() {
		boolean needToAskForPause = false;
		synchronized (this) {
			// Nested pause calls are counted; only the first sends a PauseRequest and only the
			// matching last resume sends a ResumeRequest.
			mPauseCounter++;
			if (mPauseCounter == 1) {
				setOkToSend(false);
				needToAskForPause = true;
				debug("Requesting that a pause message be sent");
				mPauseMessage = new PauseRequestMessage();
			}
		}
		if (needToAskForPause) {
			wakeup();
		}
	}

	public void resume() {
		boolean needToAskForResume = false;
		synchronized (this) {
			mPauseCounter--;
			if (mPauseCounter == 0) {
				debug("Requesting that a resume message be sent");
				mPauseMessage = new ResumeRequestMessage();
				setOkToSend(true);
				needToAskForResume = true;
			}
		}
		if (needToAskForResume) {
			wakeup();
		}
	}

	public void setPauseState() {
		// Raises the count without sending a message or changing mOkToSend.
		mPauseCounter++;
	}

	public void handlePauseRequest() {
		trace("Received pause request");
		setOkToSend(false);
	}

	public void handleResumeRequest() {
		trace("Received resume request");
		setOkToSend(true);
	}

	/*
	 * Threading internals
	 */

	private void createReadThread() {
		mReader = new AssociationReader(this, mMessageFactory, mInput);
		mReader.start();
	}

	public void checkVersionCompatibility(int majorVersionNumber, int minorVersionNumber) {
		// Only a negative major version is refused, so any other peer version is accepted.
		if (majorVersionNumber < 0) {
			setDisconnectMessage(new DisconnectMessage(INCOMPATIBLE_VERSION, "Protocol version "
					+ Association.getProtocolVersionString() + " is not compatible with protocol version "
					+ majorVersionNumber + "." + minorVersionNumber));
		}
	} // end of method checkVersionCompatibility

	public static String getProtocolVersionString() {
		return (MAJOR_VERSION_NUMBER + "." + MINOR_VERSION_NUMBER);
	} // end of method getProtocolVersionString

}// end of class Association
