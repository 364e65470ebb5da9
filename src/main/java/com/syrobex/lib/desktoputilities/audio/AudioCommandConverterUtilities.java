/*
 * Builds reusable commands that act on a streamer state: changes to play, record and scrub,
 * stopping, seeking to the start or end, and toggling play. A provider built over a state manager
 * runs such a command while holding the manager's lock and then the active state's lock, in that
 * order. When no state is active, the provider does nothing. Any throwable raised while running a
 * command is logged rather than passed to the caller.
 */
package com.syrobex.lib.desktoputilities.audio;

import com.syrobex.lib.logging.DebugManager;

public class AudioCommandConverterUtilities {
	/**
	 * Command that leaves the state untouched.
	 */
	public static final StreamerStateRunnable NO_OP = new StreamerStateRunnable() {
		@Override
		public void run(StreamerState state) {}
	};

	public static final StreamerStateRunnable createChangeScrubState(final ScrubState scrubState) {
		return new StreamerStateRunnable() {
			@Override
			public void run(StreamerState state) {
				state.setScrub(scrubState);
			}
		};
	}

	public static final StreamerStateRunnable createChangePlayState(final boolean play) {
		return new StreamerStateRunnable() {
			@Override
			public void run(StreamerState state) {
				state.setPlay(play);
			}
		};
	}

	public static final StreamerStateRunnable createChangeRecordState(final boolean enable) {
		return new StreamerStateRunnable() {
			@Override
			public void run(StreamerState state) {
				state.setRecord(enable);
			}
		};
	}

	public static final StreamerStateRunnable createStop() {
		return new StreamerStateRunnable() {
			@Override
			public void run(StreamerState state) {
				StreamerStateUtilities.stopStreamer(state);
			}
		};
	}

	public static final StreamerStateRunnable createSeekToStart() {
		return new StreamerStateRunnable() {
			@Override
			public void run(StreamerState state) {
				StreamerStateUtilities.stopStreamer(state);
				state.setPosition(0);
			}
		};
	}

	public static final StreamerStateRunnable createSeekToEnd() {
		return new StreamerStateRunnable() {
			@Override
			public void run(StreamerState state) {
				StreamerStateUtilities.stopStreamer(state);
				// Stops before seeking so the position moves on a halted streamer; the end
				// position is the state's current length.
				state.setPosition(state.getLength());
			}
		};
	}

	public static final StreamerStateRunnable createTogglePlayState() {
		return new StreamerStateRunnable() {
			@Override
			public void run(StreamerState state) {
				// Passes the negation of the current playing flag, so a playing state is asked to
				// stop and a halted one to start.
				StreamerStateUtilities.goToStartOnPlay(state, !state.isPlaying());
			}
		};
	}

	public static StreamerStateProvider createStreamerStateProvider(final StreamerStateManager	manager) {
		return new StreamerStateProvider() {
			@Override
			public void invokeWithLock(final StreamerStateRunnable run) {
				try {
					acquireBothLocks(manager, run);
				} catch (Throwable e) {
					DebugManager.getDefault().printException("Unexpected exception", e);
				}
			}
		};
	}

	private static void acquireBothLocks(final StreamerStateManager	manager,
									final StreamerStateRunnable streamerStateRunnable) {
		manager.invokeWithLock(new Runnable() {
			@Override
			public void run() {

				final StreamerState activeStreamerState = manager.getActiveStreamerState();

				if (activeStreamerState == null)
					return;

				activeStreamerState.invokeWithLock(new Runnable() {
					@Override
					public void run() {

						// Only a consistency check: if either monitor is not held, a warning is
						// printed but the command still runs.
						if (!Thread.holdsLock(manager)
								|| !Thread.holdsLock(activeStreamerState))
							DebugManager.getDefault().printWarning("MelvaVoWorklistFactory.acquireBothLocks() should have aquired both locks but it doesn't look like it has.");

						streamerStateRunnable.run(activeStreamerState);
					}
				});
			}
		});
	}
}
