/*
 * Provides a Guice module that supplies one shared ResourceBundle, qualified by
 * PublicSchemaResource, holding the versioned core database-functions text.
 */
package com.syrobex.core.db.lib;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.syrobex.common.utilities.lib.ResourceBundle;
import com.syrobex.common.utilities.lib.ResourceBundleBuilder;
import com.syrobex.core.db.lib.PublicDatabase.PublicSchemaResource;

public class PublicDatabaseResourceModule extends AbstractModule {

	@Override
	protected void configure() {
	}

	@Provides
	@Singleton
	@PublicSchemaResource
	ResourceBundle getSchemaResources(ResourceBundleBuilder builder) {
		// This key must match the one PublicDatabaseAdministrationImpl reads, or its lookup will
		// not find the script.
		return builder.addVersionedTextResource("schemas/db_functions/core").build();
	}
}
