/*
 * Upgrades a DBMS's PostgreSQL data, failing with a fatal or a retriable exception, and tells
 * whether it is already upgraded.
 */
package com.syrobex.core.db.lib;

import com.syrobex.core.db.lib.DbStructures.DbmsConfiguration;

public interface DatabaseUpgradeHelper {

    void upgradeDbms(DbmsConfiguration config) throws FatalDbmsUpgradeException, RetriableDbmsUpgradeException;

    boolean isAlreadyUpgraded(DbmsConfiguration config);

}
