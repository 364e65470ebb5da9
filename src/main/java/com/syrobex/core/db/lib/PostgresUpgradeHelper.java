/*
 * Declares how to upgrade a Postgres installation from a given version under a DBMS configuration,
 * and how to check whether that upgrade is already done.
 */
package com.syrobex.core.db.lib;

import com.syrobex.common.utilities.lib.PgVersion;
import com.syrobex.core.db.lib.DbStructures.DbmsConfiguration;

public interface PostgresUpgradeHelper {

	void runPgUpgrade(PgVersion fromVersion, DbmsConfiguration config) throws RetriableDbmsUpgradeException,
			FatalDbmsUpgradeException;

	boolean isAlreadyUpgraded(DbmsConfiguration config);

}
