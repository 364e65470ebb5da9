package com.syrobex.core.db.lib;

import com.syrobex.core.db.lib.DbStructures.DbmsConfiguration;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.DbmsRuntimeState;

/**
 * This interface is used to update the current local DBMS information. Classes
 * interested in knowing whether a DBMS is currently available or not should use
 * {@link DbmsAvailabilityMap} to read the current state of the system.
 */
public interface DbmsAvailabilityMapUpdater {

    /**
     * Is invoked when a message with DBMS information is received.
     * 
     * @param configurations
     *            DBMS configuration information
     * @param states
     *            DBMS status information
     */
    void updateReceived(Iterable<DbmsConfiguration> configurations, Iterable<DbmsRuntimeState> states);
}
