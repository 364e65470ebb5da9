/*
 * Exposes the current user's name and organization set to data services.
 */
package com.syrobex.twl.integration;

import java.util.Set;

public interface TranscriptionistDataServiceUser {
    String getUsername();

    Set getOrganizations();
}
