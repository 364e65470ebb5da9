package com.syrobex.common.eventrecording.lib;

import com.syrobex.common.utilities.lib.CommonStructures;

import java.util.UUID;

/**
 * The static context under which all methods called by an application are executed.
 */
public interface ApplicationContext {

    String getApplicationName();

    UUID getHostUuid();

    /**
     * Separate runs share this id. getApplicationRunningId tells those runs apart.
     */
    UUID getApplicationId();

    /**
     * Tells apart separate runs of the same application id.
     */
    UUID getApplicationRunningId();

    String getHostname();

    CommonStructures.AtlasVersion getAtlasVersion();
}
