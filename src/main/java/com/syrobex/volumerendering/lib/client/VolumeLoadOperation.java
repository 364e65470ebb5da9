/*
 * Drives one volume load through a step machine: each doWork call runs the handler for the current
 * WorkStep, which sets the next step and, unless single-step mode was on at construction, calls
 * doWork again. The chain stops on its own while waiting for the server, while loading progress is
 * below 1.0, or at FINAL. A static map registers each operation by key from construction until
 * cleanup, and the loader's reference count is held for the same span. The Listener decides
 * whether to load, receives progress messages and is told of success, exception, cancel and the
 * final cleanup; cancel only sets an atomic flag that the steps check.
 */
package com.syrobex.volumerendering.lib.client;

import com.syrobex.volumerendering.service.protocol.VolumeLoadingParameters;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class VolumeLoadOperation {
	public static final String RENDERING_SERVER_NOT_ALIVE = "Rendering Server not Alive";
	public static final String RENDERING_SERVER_ALIVE = "Rendering Server Alive";
	public static final String LOAD_VOLUME = "Load Volume";

	/**
	 * Copied into mSingleStep by each constructor, so changing it affects only operations created
	 * afterwards.
	 */
	private static boolean mSingleStepMode = false;

	public static void setSingleStepMode(final boolean singleStepMode) {
		mSingleStepMode = singleStepMode;
		// Clearing the registry hides existing operations from get and getAllVolumeLoadOperations,
		// but they keep their loader references until they reach cleanup.
		mVolumeLoadOperations.clear();
	}

	/**
	 * An operation constructed with a key equal to an existing one replaces that entry.
	 */
	private static final Map mVolumeLoadOperations = new ConcurrentHashMap();

	private WorkStep mWorkStep = WorkStep.INIT;
	private final Runnable afterRelease;
	private final VolumeLoader mLoader;
	private VolumeLoadingProgressMonitor mProgressMonitor;
	private final Listener mListener;
	private final VolumeLoadingParameters mVolumeLoadingParameters;
	private final AtomicBoolean mIsCanceled = new AtomicBoolean(false);
	private final boolean mSingleStep;
	private final VolumeLoadOperationKey mKey;

	private Exception mException;

	public VolumeLoadOperation(
			final VolumeLoader volumeLoader,
			final VolumeLoadOperationKey key,
			final Listener listener,
			final VolumeLoadingParameters volumeLoadingParameters,
			final Runnable afterRelease) {
		assert VolumeRenderingServiceManager.inProcessingThread();

		mSingleStep = mSingleStepMode;
		mLoader = volumeLoader;
		mKey = key;
		mListener = listener;
		mVolumeLoadingParameters = volumeLoadingParameters;
		this.afterRelease = afterRelease;
		// Paired with the remove and decrementReference in doCleanup, so both last exactly until
		// the CLEANUP step runs.
		mVolumeLoadOperations.put(mKey, this);
		mLoader.incrementReference();
	}

	public VolumeLoadOperation(
			final VolumeLoader volumeLoader,
			final VolumeLoadOperationKey key,
			final Listener listener,
			final VolumeLoadingParameters volumeLoadingParameters) {
		this(volumeLoader, key, listener, volumeLoadingParameters, null);
	}

	public static Collection getAllVolumeLoadOperations() {
		return mVolumeLoadOperations.values();
	}

	public static VolumeLoadOperation get(final VolumeLoadOperationKey key) {
		return (VolumeLoadOperation)mVolumeLoadOperations.get(key);
	}

	public boolean volumeLoaderEquals(final VolumeLoader otherLoader) {
		return mLoader == otherLoader;
	}

	public VolumeLoader getLoader() {
		return mLoader;
	}

	public WorkStep getWorkStep() {
		return mWorkStep;
	}

	public Exception getException() {
		return mException;
	}

	public void cancel() {
		mIsCanceled.set(true);
	}

	public void setException(final Exception e) {
		assert VolumeRenderingServiceManager.inProcessingThread();

		// Errors arriving after cleanup has begun are ignored, and while already in EXCEPTION the
		// stored exception is kept.
		if (mWorkStep == WorkStep.CLEANUP
				|| mWorkStep == WorkStep.FINAL
				|| mWorkStep == WorkStep.EXCEPTION) {
			return;
		}

		// drop original exception if we get a new one
		mException = e;

		// While loading is monitored, keep going so the loaded volume can be
		// released once loading is done.
		if (mWorkStep != WorkStep.MONITOR_LOADING_PROGRESS) {
			mWorkStep = WorkStep.EXCEPTION;
		}
	}

	/**
	 * A dead server forces WAIT_FOR_VRS from any step; with a live server, doWaitForVrs starts
	 * loading if still waiting and connected, otherwise it just resumes the chain from the current
	 * step.
	 */
	public void handleServerStatus(final boolean serverIsAlive) {
		assert VolumeRenderingServiceManager.inProcessingThread();

		if (!serverIsAlive) {
			mWorkStep = WorkStep.WAIT_FOR_VRS;
			mListener.setProgress(0.0, RENDERING_SERVER_NOT_ALIVE);
		}
		// don't start new workstep if server not alive
		doWaitForVrs();
	}

	/**
	 * In single-step mode each call advances exactly one step; FINAL and unknown steps do nothing,
	 * so extra calls after cleanup are harmless.
	 */
	public void doWork() {
		switch (mWorkStep) {
		case INIT:
			doInit();
			break;
		case START_VOLUME_LOAD:
			doStartVolumeLoad();
			break;
		case MONITOR_LOADING_PROGRESS:
			doMonitorLoadingProgress();
			break;
		case VOLUME_LOADED:
			doVolumeLoaded();
			break;
		case EXCEPTION:
		case CANCELED:
			doExceptionOrCanceled();
			break;
		case CLEANUP:
			doCleanup();
			break;
		case WAIT_FOR_VRS:
			doWaitForVrs();
			break;
		case FINAL:
		default:
			break;
		}
	}

	private void doInit() {
		mWorkStep = WorkStep.WAIT_FOR_VRS;
		if (!mSingleStep) {
			doWork(); // continue right away when initializing
		}
	}

	private void doWaitForVrs() {
		// Cancellation wins over a connected loader.
		if (mIsCanceled.get()) {
			mWorkStep = WorkStep.CANCELED;
		} else if (mLoader.isConnected() && mWorkStep == WorkStep.WAIT_FOR_VRS) {
			mWorkStep = WorkStep.START_VOLUME_LOAD;
			mListener.setProgress(0.0, RENDERING_SERVER_ALIVE);
		}
		if (mWorkStep != WorkStep.WAIT_FOR_VRS && !mSingleStep) {
			doWork();
		}
	}

	private void doStartVolumeLoad() {
		try {
			if (mIsCanceled.get()) {
				mWorkStep = WorkStep.CANCELED;
			} else {
				// A false answer skips loading and goes straight to cleanup without reporting an
				// exception or cancel.
				if (mListener.loadVolumeFromVrs(mLoader.getConnectionParameters())) {
					mProgressMonitor = mLoader.startLoadVolume(mVolumeLoadingParameters, afterRelease);
					mWorkStep = WorkStep.MONITOR_LOADING_PROGRESS;
				} else {
					mWorkStep = WorkStep.CLEANUP;
				}
			}
		} catch (final IOException e) {
			// The step is still START_VOLUME_LOAD here, so setException moves it to EXCEPTION and
			// the finally block continues the chain.
			setException(e);
		} finally {
			if (mWorkStep != WorkStep.START_VOLUME_LOAD && !mSingleStep) {
				doWork();
			}
		}
	}

	private void doMonitorLoadingProgress() {
		try {
			// Cancellation only suppresses progress reports here; the loaded volume is released
			// later in doVolumeLoaded.
			final double progress = mProgressMonitor.getProgress();

			if (!mIsCanceled.get()) {
				mListener.setProgress(progress, LOAD_VOLUME);
			}
			// Only exactly 1.0 advances; for example 0.5 leaves the step unchanged, so finally
			// does not recurse and the next doWork polls again.
			if (progress == 1.0) {
				mWorkStep = WorkStep.VOLUME_LOADED;
			}
		} catch (final Exception e) {
			// assign directly so the EXCEPTION step is entered right away
			mException = e;
			mWorkStep = WorkStep.EXCEPTION;
		} finally {
			if (mWorkStep != WorkStep.MONITOR_LOADING_PROGRESS && !mSingleStep) {
				doWork();
			}
		}
	}

	private void doVolumeLoaded() {
		try {
			final VolumeDataContext volumeDataContext = mProgressMonitor.getVolumeDataContext();
			// An exception recorded by setException during monitoring lands here, and the loaded
			// volume is released instead of being handed to the listener.
			if (mException != null) {
				volumeDataContext.releaseVolume();
				mWorkStep = WorkStep.EXCEPTION;
			} else if (mIsCanceled.get()) {
				volumeDataContext.releaseVolume();
				mWorkStep = WorkStep.CANCELED;
			} else {
				if (mListener.handleSuccess(mLoader.getConnectionParameters(), volumeDataContext)) {
					mWorkStep = WorkStep.CLEANUP;
				} else {
					// A false answer from handleSuccess starts the load again from the beginning.
					mWorkStep = WorkStep.START_VOLUME_LOAD;
				}
			}
		} catch (final Exception e) {
			setException(e);
		} finally {
			// Whatever step the branches above chose, a recorded exception sends the operation to
			// EXCEPTION.
			if (mException != null) {
				mWorkStep = WorkStep.EXCEPTION;
			}
			// Unlike other handlers this recurses unconditionally, since every path changes the
			// step.
			if (!mSingleStep) {
				doWork();
			}
		}
	}

	private void doExceptionOrCanceled() {
		// report both exception and cancellation
		if (null != mException) {
			mListener.handleException(mLoader.getConnectionParameters(), mException);
		}
		// Both can be reported; for example an exception followed by cancel calls handleException
		// and then handleCancel before cleanup.
		if (mIsCanceled.get()) {
			mListener.handleCancel(mLoader.getConnectionParameters());
		}
		mWorkStep = WorkStep.CLEANUP;
		if (!mSingleStep) {
			doWork();
		}
	}

	private void doCleanup() {
		// FINAL is set first, so any later doWork does nothing and later setException calls are
		// ignored.
		mWorkStep = WorkStep.FINAL;
		mVolumeLoadOperations.remove(mKey);
		mLoader.decrementReference();
		mListener.handleFinally(mLoader.getConnectionParameters());
	}

	public enum WorkStep {
		INIT,
		START_VOLUME_LOAD,
		MONITOR_LOADING_PROGRESS,
		VOLUME_LOADED,
		CANCELED,
		EXCEPTION,
		CLEANUP,
		WAIT_FOR_VRS,
		FINAL
	}

	/**
	 * The two boolean answers steer the step machine: loadVolumeFromVrs false ends the operation,
	 * handleSuccess false restarts loading.
	 */
	public interface Listener {
		boolean loadVolumeFromVrs(ConnectionParameters connectionParameters);

		boolean handleSuccess(
				ConnectionParameters connectionParameters,
				VolumeDataContext volumeDataContext);

		void handleException(ConnectionParameters connectionParameters, Exception e);

		void handleCancel(ConnectionParameters connectionParameters);

		void handleFinally(ConnectionParameters connectionParameters);

		void setProgress(double progress, String message);
	}
}
