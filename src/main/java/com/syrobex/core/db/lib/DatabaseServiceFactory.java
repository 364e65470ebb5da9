/*
 * Creates a DatabaseService bound to the DBMS with the given id.
 */
package com.syrobex.core.db.lib;

import java.util.UUID;

public interface DatabaseServiceFactory {

    DatabaseService newService(UUID dbmsId);

}
