/*
 * Guice module that binds the shared location map and the location filter factory. It derives the
 * application name, application and location UUIDs, mailbox and main port from the
 * @ThisApplication BaseApplicationConfiguration, which this module uses but does not bind.
 * Optional values come back as null when absent from the configuration.
 */
package com.syrobex.core.directory.lib;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Strings.emptyToNull;
import static com.syrobex.common.utilities.lib.CommonStaticUtilities.loadClass;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.syrobex.common.utilities.lib.CommonStructures.PortConfiguration;
import com.syrobex.common.utilities.lib.ThisApplication;
import com.syrobex.common.utilities.lib.ThisApplicationLocation;
import com.syrobex.common.utilities.lib.ThisApplicationName;
import com.syrobex.common.utilities.lib.ThisMailbox;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.BaseApplicationConfiguration;
import com.syrobex.core.directory.lib.ServiceFilters.FilterByHostIndex;
import com.syrobex.core.directory.lib.ServiceFilters.FilterByIds;
import com.syrobex.core.directory.lib.ServiceFilters.FilterByLocalLocation;
import com.syrobex.core.directory.lib.ServiceFilters.FilterByLocation;
import com.syrobex.core.directory.lib.ServiceFilters.FilterByLocationName;
import com.syrobex.core.directory.lib.ServiceFilters.FilterBySameNetworkZone;
import com.syrobex.core.directory.lib.ServiceFilters.FilterStateByIds;
import com.syrobex.core.directory.lib.ServiceFilters.LocationFilterFactory;

import java.util.UUID;

/**
 * Helper Guice Module providing the bindings derived from the base application configuration
 *
 */
public class BaseApplicationConfigurationModule extends AbstractModule {

	@Override
	protected void configure() {
		// Just-in-time bindings are rejected, so every injected type, including the concrete
		// LocationsMapImpl, needs an explicit binding here or in another installed module.
		binder().requireExplicitBindings();
		binder().disableCircularProxies();

		// Both interfaces link to this one singleton, so updates made through LocationsMapUpdater
		// are seen through LocationsMap.
		bind(LocationsMapImpl.class).in(Singleton.class);
		bind(LocationsMap.class).to(LocationsMapImpl.class);
		bind(LocationsMapUpdater.class).to(LocationsMapImpl.class);

		// An assisted-inject factory: each LocationFilterFactory method creates the filter class
		// it returns, with factory arguments merged with injected ones.
		install(new FactoryModuleBuilder()
			.implement(FilterByLocalLocation.class, FilterByLocalLocation.class)
			.implement(FilterByLocation.class, FilterByLocation.class)
			.implement(FilterByLocationName.class, FilterByLocationName.class)
			.implement(FilterByHostIndex.class, FilterByHostIndex.class)
			.implement(FilterByIds.class, FilterByIds.class)
			.implement(FilterStateByIds.class, FilterStateByIds.class)
			.implement(FilterBySameNetworkZone.class, FilterBySameNetworkZone.class)
			.build(LocationFilterFactory.class));
	}

	@Provides
	@ThisApplicationName
	String getApplicationName(@ThisApplication final BaseApplicationConfiguration baseConfiguration) {
		// Atlas applications are named by the simple name of their configured class, so "a.b.Foo"
		// gives "Foo". Intelepacs applications use the abstract name, which must be non-empty.
		switch (baseConfiguration.getDomain()) {
		case Atlas :
			return loadClass(baseConfiguration.getClassName()).getSimpleName();
		case Intelepacs :
			return checkNotNull(emptyToNull(baseConfiguration.getAbstractName()));
		case External :
		case Unknown :
			throw new IllegalArgumentException("Domain '" + baseConfiguration.getDomain() + "' is not yet supported");
		// This branch catches any other domain value.
		default :
			throw new IllegalArgumentException("Invalid domain: " + baseConfiguration.getDomain());
		}
	}

	@Provides
	@ThisApplication
	UUID getApplicationUuid(@ThisApplication final BaseApplicationConfiguration baseConfiguration) {
		return baseConfiguration.getApplicationUuid();
	}

	@Provides
	@ThisApplicationLocation
	UUID getNodeUuid(@ThisApplication final BaseApplicationConfiguration baseConfiguration) {
		return baseConfiguration.getLocationUuid();
	}

	@Provides
	@ThisMailbox
	UUID getMailboxUuid(@ThisApplication final BaseApplicationConfiguration baseConfiguration) {
		if (!baseConfiguration.hasMailbox()) {
			// A null result is only accepted by Guice at injection points marked nullable;
			// otherwise provision fails.
			return null;
		}
		return baseConfiguration.getMailboxUuid();
	}

	@Provides
	@ThisApplication
	PortConfiguration getConfiguredPort(@ThisApplication final BaseApplicationConfiguration base) {
		// Null when no main service port is configured, under the same nullable rule as the
		// mailbox.
		return base.hasMainServicePort() ? base.getMainServicePort() : null;
	}
}
