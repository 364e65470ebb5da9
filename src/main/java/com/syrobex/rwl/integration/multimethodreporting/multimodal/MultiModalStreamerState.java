package com.syrobex.rwl.integration.multimethodreporting.multimodal;

import com.syrobex.lib.desktoputilities.audio.Dispatcher;
import com.syrobex.lib.desktoputilities.audio.ScrubState;
import com.syrobex.lib.desktoputilities.audio.StreamerEvent;
import com.syrobex.lib.desktoputilities.audio.StreamerEvent.EventType;
import com.syrobex.lib.desktoputilities.audio.StreamerState;
import com.syrobex.lib.desktoputilities.audio.StreamerStateListener;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.integration.speechmike.SpeechMikeControlCommunicator;
import com.syrobex.rwl.integration.speechmike.SpeechMikeControlUtilites.SpeechMikeDeviceId;
import com.syrobex.rwl.integration.speechmike.SpeechMikeControlUtilites.SpeechMikeDisplayState;
import com.syrobex.rwl.integration.speechmike.SpeechMikeException;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;

import javax.sound.sampled.AudioFormat;

public abstract class MultiModalStreamerState implements StreamerState {

	private boolean                    mParked;
	private boolean                    mClosed;
	private final boolean              mReportRecordingEvents;
	private final Dispatcher           mDispatcher;

	public MultiModalStreamerState(boolean reportRecordingEvents) {
		// Starts parked, so the recorder is not used until setPark(false).
		mParked = true;
		mClosed = false;
		mReportRecordingEvents = reportRecordingEvents;
		mDispatcher = new Dispatcher(Invoker.EVENT_THREAD_INVOKER);
	}

	public void initialize() {
		// Starts the polling loop in a background thread. It runs until close() is called, so
		// calling this twice starts two loops.
		CallableUtilities.getDefaultThreadCache().execute(updaterRunnable(mReportRecordingEvents));
	}

	/**
	 * A task updating the state of the LiveStreamerState object and notifying the listeners at a throttled rate.<br />
	 * <div>Notable features:</div>
	 * <ul>
	 *  <li>
	 *   Position is only fired while playing, scrubbing or recording, the latter only to the extent defined by
	 *   {@code reportRecordingEvents}.
	 *  </li>
	 *  <li>
	 *   States other than the position are only fired if they truly changed. For example, long recordings will only
	 *   report the position without sending any state change notifications.
	 *  </li>
	 *  <li>
	 *   No events are fired while the LiveStreamerState object is parked; the remembered play and record states are
	 *   reset until unparked, then normal state updates resume.
	 *  </li>
	 * </ul>
	 * @param reportRecordingEvents Whether or not to fire record state and position events when recording.
	 * @return The {@link Runnable} to use as this task's body.
	 */
	private Runnable updaterRunnable(boolean reportRecordingEvents) {
		return new Runnable() {
			private boolean mWasPlaying;
			private boolean mWasRecording;

			{
				mWasPlaying = false;
				mWasRecording = false;
			}

			@Override
			public void run() {
				try {
					while (!isClosed()) {
						final boolean playing = isPlaying();
						final boolean recording = isRecording();
						final boolean parked = isParked();

						// Polls every 100 ms while idle or parked and every 10 ms during play or
						// record, so position updates come about 100 times per second.
						if (parked || (!recording && !playing)) {
							Thread.sleep(100);
						} else {
							Thread.sleep(10);
						}

						if (!parked) {
							if (mWasPlaying != playing) {
								fireChangedEvent(EventType.PLAY_STATE);
							}
							if (reportRecordingEvents && (mWasRecording != recording)) {
								fireChangedEvent(EventType.RECORD_STATE);
							}
							// isScrubbing calls getScrub, which throws
							// UnsupportedOperationException in this class unless a subclass
							// overrides it.
							if (playing || (recording && reportRecordingEvents) || isScrubbing()) {
								fireChangedEvent(EventType.POSITION_CHANGED);
							}

							mWasPlaying = playing;
							mWasRecording = recording;
						} else {
							mWasPlaying = false;
							mWasRecording = false;
						}
					}
				} catch (InterruptedException exception) {
					DebugUtilities.printException("Interrupted", exception);
				}
			}
		};
	}

	public synchronized void fireChangedEvent(EventType type) {
		mDispatcher.dispatch(createStreamerEvent(type));
	}

	public StreamerEvent createStreamerEvent(EventType type) {
		// Each event is a snapshot of all the state taken at dispatch time.
		return new StreamerEvent(type, isPlaying(), isRecording(), getLength(), getPosition());
	}

	public static void setSpeechMikeRecordLedOn(boolean allowRecord) {
		setLed(true, allowRecord);
	}

	public static void setSpeechMikeLedOff(boolean allowRecord) {
		setLed(false, allowRecord);
	}

	private static void setLed(boolean isRecording, boolean allowRecord) {
		// When recording is not allowed, the device LEDs are left untouched.
		if (!allowRecord) {
			return;
		}

		try {
			SpeechMikeDisplayState speechMikeDisplayState = isRecording ? SpeechMikeDisplayState.RECORD_OVERWRITE : SpeechMikeDisplayState.STOP;
			SpeechMikeControlCommunicator.displayState(SpeechMikeDeviceId.ALL.getValue(), speechMikeDisplayState);
		} catch (SpeechMikeException speechMikeException) {
			DebugUtilities.printError("Could not change Speechmike's leds: " + speechMikeException.getMessage());
		}
	}

	@Override
	public AudioFormat getAudioFormat() {
		// 1000 Hz, 8-bit, mono, unsigned; this matches the one-byte-per-unit level data from
		// getCopyOfAudio.
		return new AudioFormat(1000.0f, 8, 1, false, false);
	}

	@Override
	public synchronized void addListener(StreamerStateListener listener) {
		mDispatcher.addListener(listener);
	}

	@Override
	public synchronized void removeListener(StreamerStateListener listener) {
		mDispatcher.removeListener(listener);
	}

	@Override
	public synchronized void setPark(boolean enabled) {
		// The flag is set before stopping: stopping first would go through the subclass parked
		// guard while still unparked.
		mParked = enabled;
		if (enabled) {
			setPlay(false);
			setRecord(false);
		}
	}

	@Override
	public synchronized boolean isParked() {
		return mParked;
	}

	@Override
	public synchronized boolean isClosed() {
		return mClosed;
	}

	@Override
	public synchronized void close() {
		// Record and play are stopped before the closed flag is set, which ends the updater loop.
		setRecord(false);
		setPlay(false);
		mClosed = true;
	}

	@Override
	public synchronized boolean hasAudioContent() {
		// Relies on getLength, so lengths under the subclass threshold count as no content.
		return (getLength() > 0);
	}

	@Override
	public synchronized byte[] getCopyOfAudio(long start, long end) {
		return null;
	}

	@Override public synchronized void setScrub(ScrubState scrubState) {
		throw new UnsupportedOperationException();
	}

	@Override public synchronized ScrubState getScrub() {
		throw new UnsupportedOperationException();
	}

	private synchronized boolean isScrubbing() {
		return (getScrub() != ScrubState.OFF);
	}

	@Override
	public synchronized void invokeWithLock(Runnable task) {
		/** Runs the task while holding this object's lock. */
		task.run();
	}

	@Override
	public void clear() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void push() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void pop() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean canPop() {
		return false;
	}
}
