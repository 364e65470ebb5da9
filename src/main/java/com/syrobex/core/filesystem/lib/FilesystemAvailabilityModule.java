/*
 * Guice bindings that let one instance serve both the availability read and update interfaces.
 */
package com.syrobex.core.filesystem.lib;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

public class FilesystemAvailabilityModule extends AbstractModule {

	@Override
	protected void configure() {
		// Because the concrete class is bound as a singleton, both linked bindings below resolve
		// to the same object, so updates reach every reader.
		bind(FilesystemAvailabilityMapImpl.class).in(Singleton.class);
		bind(FilesystemAvailabilityMap.class)
			.to(FilesystemAvailabilityMapImpl.class);
		bind(FilesystemAvailabilityMapUpdater.class)
			.to(FilesystemAvailabilityMapImpl.class);
	}
}
