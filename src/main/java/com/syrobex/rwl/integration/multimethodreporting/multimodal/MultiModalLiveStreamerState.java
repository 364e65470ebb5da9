package com.syrobex.rwl.integration.multimethodreporting.multimodal;

import com.syrobex.lib.desktoputilities.audio.ScrubState;
import com.syrobex.lib.desktoputilities.audio.StreamerEvent.EventType;
import com.syrobex.lib.desktoputilities.audio.VolumeControl;
import com.syrobex.lib.desktoputilities.audio.VolumeControlException;
import com.syrobex.lib.desktoputilities.audio.VolumeController;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.integration.multimethodreporting.mmodal.audio.CaptureRecorder;
import com.mmodal.cds.capture.ICaptureRecorder;

/**
 * A {@link StreamerState} object representing the state of the wrapped ICaptureRecorder.
 */
public class MultiModalLiveStreamerState extends MultiModalStreamerState {

	/**
	 * Positions and lengths below this value are reported as 0 by applyThreshold.
	 */
	public static final Long THRESHOLD = 20L;
	//Input level magnitude at or below which the audio counts as silent.
	private static final int MMODAL_SILENT_LEVEL = 60;
	//Represents the 'length' of the audio.
	private Long mLength = 0l;
	//True until an input level above the silent level has been observed.
	private boolean mAudioSilent = true;

	private final boolean mAllowClickToRecord;
	private VolumeController mVolumeController;
	private final CaptureRecorder mCaptureRecorder;
	private final ValueCacher mInputLevel;
	private ScrubState        mScrubState = ScrubState.OFF;

	/**
	 * Create a {@link StreamerState} object wrapping {@code captureRecorder}, where {@code captureRecorder}
	 * must be kept as the {@link CaptureRecorder} used to reference it by the caller.
	 *
	 * @param captureRecorder the capture recorder
	 * @param allowClickToRecord whether click to record/stop is allowed
	 */
	public MultiModalLiveStreamerState(CaptureRecorder captureRecorder, boolean allowClickToRecord) {
		// Builds a controller that acts on this recorder's own audio gain.
		this(captureRecorder, allowClickToRecord, createVolumeController(captureRecorder));
	}

	public MultiModalLiveStreamerState(CaptureRecorder captureRecorder, boolean allowClickToRecord,
			VolumeController volumeController) {
		super(true);
		mCaptureRecorder = captureRecorder;
		mAllowClickToRecord = allowClickToRecord;
		mVolumeController = volumeController;
		mInputLevel = createInputLevelValueCacher();
	}

	@Override
	public void initialize() {
		// Defaults to a minimum recording volume of 50%.
		initialize(0.5f);
	}

	public void initialize(Float microphoneRecordingVolumePercentage) {
		super.initialize();
		ensureMinimumRecordingVolume(microphoneRecordingVolumePercentage);
	}

	private void ensureMinimumRecordingVolume(float minimumRecordingVolume) {
		ensureMinimumRecordingVolume(mVolumeController, minimumRecordingVolume);
	}

	/**
	 * Volume failures are logged and swallowed, so initialization continues even if the gain
	 * cannot be raised.
	 */
	public static void ensureMinimumRecordingVolume(VolumeController volumeController, float minimumRecordingVolume) {
		try {
			DebugUtilities.printTrace("Making sure we have the following minimum microphone recording volume " + toPercentageString(minimumRecordingVolume) + ".");
			volumeController.ensureMinimumRecordingVolume(minimumRecordingVolume);
		} catch (VolumeControlException exception) {
			DebugUtilities.printException("Unable to set the microphone recording volume.", exception);
		}
	}

	@Override
	public synchronized void setPlay(boolean play) {
		// A request that matches the current state does nothing and fires no event, even while
		// parked.
		if (play == isPlaying()) {
			return;
		}
		ensureNotParked();
		if (play) {
			mCaptureRecorder.startPlayback(1.0f);
		} else {
			mCaptureRecorder.stopPlayback();
		}
		fireChangedEvent(EventType.PLAY_STATE);
	}

	@Override
	public synchronized void setRecord(boolean record) {
		if (record == isRecording()) {
			return;
		}
		ensureNotParked();
		if (record) {
			mCaptureRecorder.startRecording(ICaptureRecorder.RecordingType.OVERWRITE, mAllowClickToRecord);
		} else {
			mCaptureRecorder.stopRecording(mAllowClickToRecord);
		}
		fireChangedEvent(EventType.RECORD_STATE);
	}

	/**
	 * The returned bytes hold no real audio: end - start is taken as the 'length' of the audio,
	 * and every byte encodes the current input level.
	 * {@inheritDoc}
	 */
	@Override
	public synchronized byte[] getCopyOfAudio(long start, long end) {
		Float inputLevel = (Float) mInputLevel.getValue();
		// Null means the cached level is missing, either from an earlier failed fetch or because
		// getRealValue itself returned null.
		if (inputLevel == null) {
			return null;
		}
		else if (inputLevel > -MMODAL_SILENT_LEVEL) {
			mAudioSilent = false;
		}
		// The requested range only sets the array size; end before start gives a negative length
		// and a NegativeArraySizeException.
		final int length = (int) (end - start);
		final byte[] result = new byte[length];
		// Maps levels at or below the silent level to 127 and grows by about 2.1167 per unit above
		// it; a level of -30 gives 127 + (int) 63.5 = 190. Cast to byte, values above 127 wrap to
		// negative.
		int value = 127 + ((int) (2.116666555404663 * Math.max(0.0, inputLevel + MMODAL_SILENT_LEVEL)));
		for (int i = 0; i < length; ++i) {
			result[i] = (byte) value;
		}
		return result;
	}

	@Override
	public synchronized void setScrub(ScrubState scrubState) {
		mScrubState = scrubState;
	}

	@Override
	public synchronized ScrubState getScrub() {
		return mScrubState;
	}

	private ValueCacher createInputLevelValueCacher() {
		/** The input level is fetched from the recorder only once every 5 {@link ValueCacher#getValue()} calls. */
		return new ValueCacher(this, 4) {
			@Override
			public Float getRealValue() throws Exception {
				return mCaptureRecorder.getInputLevel();
			}
		};
	}

	@Override
	public synchronized void setPosition(long position) {
		// The parked check comes before setPlay and setRecord. They return early when nothing
		// changes, so a parked state would not throw from them.
		ensureNotParked();
		setPlay(false);
		setRecord(false);
		mCaptureRecorder.setCurrentPosition(position);
		fireChangedEvent(EventType.POSITION_CHANGED);
	}

	@Override
	public synchronized boolean isRecording() {
		if (isParked()) {
			return false;
		}
		return this.mCaptureRecorder.isRecordingTask();
	}

	@Override
	public synchronized boolean isPlaying() {
		if (isParked()) {
			return false;
		}
		return this.mCaptureRecorder.isPlaying();
	}

	@Override
	public synchronized long getPosition() {
		if (isParked()) {
			return 0;
		}
		return applyThreshold(mCaptureRecorder.getPosition());
	}

	@Override
	public synchronized long getLength() {
		if (isParked()) {
			return mLength;
		}
		return applyThreshold(mCaptureRecorder.getLength());
	}

	@Override
	public synchronized void setPark(boolean enabled) {
		/**
		 * Remember the length before parking, since the recorder isn't queried while parked.
		 */
		if (!isParked() && enabled) {
			// Store the raw length, without the threshold, because getLength returns this field as
			// is while parked.
			mLength = mCaptureRecorder.getLength();
		}
		// The superclass stops play and record after marking parked; the length has to be taken
		// first, because once parked the recorder is no longer queried.
		super.setPark(enabled);
	}

	public synchronized void discardAudio() {
		ensureNotParked();
		setPlay(false);
		setRecord(false);
		mCaptureRecorder.wipeAllAudio();

		/**
		 * Reset the position and notify the listeners that the audio content was removed.
		 */
		setPosition(0);
		fireChangedEvent(EventType.STREAM_BUFFER_CHANGED);
		// Cleared last, so only input levels seen after the wipe can mark the audio as not silent
		// again.
		mAudioSilent = true;
	}

	public synchronized boolean isAudioSilent() {
		return mAudioSilent;
	}

	private void ensureNotParked() {
		if (isParked()) {
			throw new IllegalStateException("Cannot use ICaptureRecorder while parked");
		}
	}

	private static VolumeController createVolumeController(CaptureRecorder captureRecorder) {
		VolumeControl volumeControl = new MultiModalVolumeControl(captureRecorder);
		return new VolumeController(volumeControl);
	}

	private static String toPercentageString(float value) {
		return ((int) (value * 100)) + "%";
	}

	public abstract class ValueCacher {
		private int mCurrentStep;
		private final int mStepToSkip;
		private Object mLastValue;
		public final MultiModalLiveStreamerState mLiveStreamerState;

		public ValueCacher(MultiModalLiveStreamerState liveStreamerState, int skipNextCallNb) {
			/** Initialize the cache. */
			mLiveStreamerState = liveStreamerState;
			mCurrentStep = 0;
			mLastValue = null;
			mStepToSkip = skipNextCallNb;
		}

		public abstract Object getRealValue() throws Exception;

		public Object getValue() {
			try {
				/** If we're at the 'no skip' step, get the real value. */
				if (mCurrentStep == 0) {
					mCurrentStep = mStepToSkip;
					mLastValue = getRealValue();
				}
				/** If we're not at the 'no skip' step, we skip this call. */
				else {
					mCurrentStep--;
				}
				return mLastValue;
			} catch (Exception exception) {
				DebugUtilities.printError("Error retrieving value: " + exception.getMessage());
				return null;
			}
		}
	}

	public  void setAudioSilent(boolean value){
		mAudioSilent = value;
	}
	//Values below THRESHOLD are reported as 0.
	private static long applyThreshold(Long value){
		// A null value throws NullPointerException on unboxing.
		if(value < THRESHOLD){
			return 0;
		}else
			return value;
	}
}
