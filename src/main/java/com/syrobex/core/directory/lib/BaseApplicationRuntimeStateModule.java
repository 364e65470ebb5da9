/*
 * Guice module that binds the runtime state provider to the given factory class and the
 * application lock provider. It also binds the common resources and the shutdown helper that the
 * lock implementation injects. It builds the base runtime state from configuration, process id,
 * start time, version and clock.
 */
package com.syrobex.core.directory.lib;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.inject.AbstractModule;
import com.google.inject.PrivateModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.throwingproviders.ThrowingProviderBinder;
import com.syrobex.common.utilities.lib.AtlasShutdownHookHelper;
import com.syrobex.common.utilities.lib.CommonResourcesProvider;
import com.syrobex.common.utilities.lib.CommonStructures.AtlasVersion;
import com.syrobex.common.utilities.lib.ProcessId;
import com.syrobex.common.utilities.lib.ProcessStartTime;
import com.syrobex.common.utilities.lib.ResourceBundle;
import com.syrobex.common.utilities.lib.ResourceBundleBuilder;
import com.syrobex.common.utilities.lib.ResourceBundleBuilderImpl;
import com.syrobex.common.utilities.lib.SystemPropertiesHelper;
import com.syrobex.common.utilities.lib.ThisApplication;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.BaseApplicationConfiguration;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.BaseRuntimeState;

import java.nio.channels.FileLock;
import java.time.Clock;

/**
 * Helper Guice Module binding the application runtime state and the application lock
 *
 */
public class BaseApplicationRuntimeStateModule extends AbstractModule {

	private final Class<? extends RuntimeStateFactory<?>> mStateFactory;

	public BaseApplicationRuntimeStateModule(final Class<? extends RuntimeStateFactory<?>> stateFactory) {
		mStateFactory = checkNotNull(stateFactory);
	}

	@Override
	protected void configure() {
		binder().requireExplicitBindings();
		binder().disableCircularProxies();

		install(newApplicationLockModule());

		// A TypeLiteral is needed because the bound key is a generic Class type, which a plain
		// class literal cannot express.
		bind(new TypeLiteral<Class<? extends RuntimeStateFactory<?>>>() {}).toInstance(mStateFactory);
		bind(RuntimeStateProvider.class).to(RuntimeStateProviderImpl.class).in(Singleton.class);

		// What the application lock needs: its folder among the common resources, and the hook
		// that releases it.
		bind(ResourceBundleBuilder.class).to(ResourceBundleBuilderImpl.class);
		bind(ResourceBundle.class).annotatedWith(ResourceBundleBuilder.CommonResources.class)
			.toProvider(CommonResourcesProvider.class);
		bind(SystemPropertiesHelper.class);
		bind(AtlasShutdownHookHelper.class);
	}

	private PrivateModule newApplicationLockModule() {
		return new PrivateModule() {
			@Override
			protected void configure() {
				// Installing forModule enables checked-provider support in this private module,
				// and create then binds ApplicationLockProvider so it can throw
				// ApplicationLockingException.
				install(ThrowingProviderBinder.forModule(this));
				ThrowingProviderBinder.create(binder())
					.bind(ApplicationLockProvider.class, FileLock.class)
					.to(ApplicationLockProviderImpl.class);
				// A singleton keeps one lock file and hook per injector.
				bind(ApplicationLockProviderImpl.class).in(Singleton.class);
				// Only the interface leaves the private module; the implementation binding stays
				// hidden.
				expose(ApplicationLockProvider.class);
			}
		};
	}

	@Provides
	@ThisApplication
	BaseRuntimeState.Builder getBaseRuntimeState(@ThisApplication final BaseApplicationConfiguration baseConfiguration,
			@ProcessId final int pid,
			@ProcessStartTime final String startTimeJiffies,
			@ThisApplication final AtlasVersion atlasRelease, final Clock clock) {

		// runtime state version 1.0
		return BaseRuntimeState.newBuilder(1, 0)
			.setApplication(baseConfiguration.getApplication())
			.setPid(pid)
			.setStartTimeJiffies(startTimeJiffies)
			.setTimestamp(clock.instant())
			.setAtlasVersion(atlasRelease);
	}
}
