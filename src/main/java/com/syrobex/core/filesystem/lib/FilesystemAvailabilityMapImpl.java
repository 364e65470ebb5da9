/*
 * Keeps the last known configuration and runtime state of each filesystem in two hash maps guarded
 * by this object's monitor. The constructor seeds both maps from the bootstrap configurations,
 * giving each of them a synthetic state that says it is mounted. updateReceived overwrites entries
 * under the lock, and entries are never removed. Reads go through synchronize, which copies both
 * maps under the lock and runs the lookup on the copies outside it, so a lookup sees one
 * consistent snapshot and does not block updates while it runs.
 */
package com.syrobex.core.filesystem.lib;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.syrobex.common.utilities.lib.ThisApplication;
import com.syrobex.core.directory.lib.BootstrapConfigurationStructures.BootstrapFilesystemConfiguration;
import com.syrobex.core.directory.lib.BootstrapConfigurationStructures.ConfigurationBootstrap;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.BaseRuntimeState;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.FilesystemRuntimeState;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.GenericFilesystemConfiguration;
import com.syrobex.core.directory.lib.CoreDirectoryHelper;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * <p>
 * This class is synchronized via the java synchronized feature.
 *
 */
public class FilesystemAvailabilityMapImpl implements FilesystemAvailabilityMap, FilesystemAvailabilityMapUpdater {

	/**
	 * Runs against private snapshot copies of both maps and may throw
	 * FilesystemNotConfiguredException, which synchronize passes through to its caller.
	 */
	@FunctionalInterface
	private static interface ProtectedFilesystemMapFunction<T> {
		public T apply(Map<UUID, GenericFilesystemConfiguration> configs, Map<UUID, FilesystemRuntimeState> states)
				throws FilesystemNotConfiguredException;
	}

	/**
	 * Pairs a configuration with its state; the state may be null when none has been received.
	 */
	private static final class FilesystemAvailabilityInfoImpl implements FilesystemAvailabilityInfo {
		private final GenericFilesystemConfiguration mConfig;
		private final FilesystemRuntimeState mState;

		public FilesystemAvailabilityInfoImpl(GenericFilesystemConfiguration config, FilesystemRuntimeState state) {
			mConfig = config;
			mState = state;
		}

		@Override
		public GenericFilesystemConfiguration getConfiguration() {
			return mConfig;
		}

		@Override
		public Optional<FilesystemRuntimeState> getRuntimeState() {
			return Optional.ofNullable(mState);
		}

		@Override
		public Optional<Boolean> isMounted() {
			// A missing state falls back to the default instance, so it takes the same path as a
			// state that lacks the mounted flag.
			FilesystemRuntimeState runtimeState = getRuntimeState().orElse(FilesystemRuntimeState.getDefaultInstance());
			// Turns the returned optional into a java.util.Optional, so an unset flag yields empty
			// instead of false.
			return Optional.ofNullable(runtimeState.getOptionalIsMounted().orNull());
		}
	}

	/**
	 * Plain hash maps that are read or written only while holding this object's monitor.
	 */
	private final Map<UUID, GenericFilesystemConfiguration> mConfigs;
	private final Map<UUID, FilesystemRuntimeState> mStates;
	private final CoreDirectoryHelper mDirectoryHelper;

	@Inject
	public FilesystemAvailabilityMapImpl( // NOSONAR: bound as a singleton
			@ThisApplication Map<UUID, ConfigurationBootstrap> bootstraps,
			CoreDirectoryHelper directoryHelper) {
		mDirectoryHelper = Preconditions.checkNotNull(directoryHelper);
		mConfigs = Maps.newHashMap();
		mStates = Maps.newHashMap();

		// Add the bootstrap filesystems. Their state is not known, so they are assumed to be mounted.
		for (ConfigurationBootstrap bootstrap : bootstraps.values()) {
			BootstrapFilesystemConfiguration bootstrapFs = bootstrap.getFilesystemConfiguration();
			GenericFilesystemConfiguration genericFs =
					mDirectoryHelper.toGenericFilesystemConfiguration(bootstrapFs);

			UUID filesystemId = genericFs.getBaseFilesystemConfig().getFilesystemUuid();
			mConfigs.put(filesystemId, genericFs);

			// No state has been reported yet for a bootstrap filesystem, so a state with the
			// mounted flag set to true is stored in its place.
			FilesystemRuntimeState runtimeState = getBootstrapFilesystemRuntimeState(filesystemId);
			mStates.put(filesystemId, runtimeState);
		}
	}

	private FilesystemRuntimeState getBootstrapFilesystemRuntimeState(UUID filesystemId) {
		// The filesystem UUID is stored as the state's application.
		BaseRuntimeState baseFilesystemState = BaseRuntimeState.newBuilder(
				1, 0).setApplication(filesystemId).build();

		FilesystemRuntimeState runtimeState = FilesystemRuntimeState.newBuilder()
				.setBase(baseFilesystemState)
				.setIsMounted(true)
				.build();

		return runtimeState;
	}

	@Override
	public FilesystemAvailabilityInfo getLastKnownFilesystemInfo(UUID filesystem) throws FilesystemNotConfiguredException {

		// An unknown UUID throws. A known configuration with no stored state yields an info whose
		// runtime state is empty.
		return synchronize((config, states) -> {
			if (!config.containsKey(filesystem)) {
				throw new FilesystemNotConfiguredException("Unknown filesystem: " + filesystem);
			}

			return new FilesystemAvailabilityInfoImpl(config.get(filesystem), states.get(filesystem));
		});
	}

	/**
	 * Both loops run under one lock, so a reader never sees the new configurations without the
	 * states from the same call. A later entry with the same UUID replaces an earlier one, and
	 * empty iterables change nothing.
	 */
	@Override
	public synchronized void updateReceived(
			Iterable<GenericFilesystemConfiguration> configurations,
			Iterable<FilesystemRuntimeState> states) {
		for (GenericFilesystemConfiguration config : configurations) {
			mConfigs.put(config.getBaseFilesystemConfig().getFilesystemUuid(), config);
		}

		for (FilesystemRuntimeState state : states) {
			mStates.put(state.getBase().getApplicationUuid(), state);
		}
	}

	/**
	 * Each call copies both maps. The function cannot alter the shared maps, and it runs without
	 * holding the lock.
	 */
	public <T> T synchronize(ProtectedFilesystemMapFunction<T> function) throws FilesystemNotConfiguredException {
		Map<UUID, GenericFilesystemConfiguration> config;
		Map<UUID, FilesystemRuntimeState> state;

		synchronized (this) {
			config = Maps.newHashMap(mConfigs);
			state = Maps.newHashMap(mStates);
		}

		return function.apply(config, state);
	}
}
