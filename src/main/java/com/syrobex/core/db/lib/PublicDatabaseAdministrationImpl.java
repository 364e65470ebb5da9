/*
 * Administers the "public" schema. It creates shared database functions by running version 4.0 of
 * a versioned SQL text resource taken from the injected bundle.
 */
package com.syrobex.core.db.lib;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.inject.Provider;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;
import com.syrobex.common.utilities.lib.ResourceBundle;
import com.syrobex.common.utilities.lib.ResourceInterpolator;
import com.syrobex.common.utilities.lib.ResourceVersion;
import com.syrobex.core.db.lib.PublicDatabase.PublicDatabaseAdministration;
import com.syrobex.core.db.lib.PublicDatabase.PublicSchemaResource;

import java.sql.SQLException;

public class PublicDatabaseAdministrationImpl extends SchemaAdministrationAdapter implements
		PublicDatabaseAdministration {
	/**
	 * Fixes which version of the versioned resource is read and run.
	 */
	private static final ResourceVersion VERSION_FOUR = new ResourceVersion(4, 0);
	private final ResourceBundle mResources;

	@AssistedInject
	public PublicDatabaseAdministrationImpl(@Assisted AnnotatedConnection connection, JdbcHelperFactory factory,
			Provider<ResourceInterpolator> interpolator,
			@PublicSchemaResource ResourceBundle resources) {
		super(connection, "public", factory, interpolator);
		mResources = checkNotNull(resources);
	}

	@Override
	public void createSharedFunctions() throws SQLException {
		// The resource key must match the one registered in PublicDatabaseResourceModule for the
		// lookup to find it.
		String sql = mResources.getVersionedTextResource("schemas/db_functions/core").get(VERSION_FOUR);
		executeUpdateScript(sql);
	}

}
