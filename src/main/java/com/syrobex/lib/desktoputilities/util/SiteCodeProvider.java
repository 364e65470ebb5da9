package com.syrobex.lib.desktoputilities.util;

import java.util.Set;

/**
 * The site codes a worklist's site filter offers.
 */
public interface SiteCodeProvider {
    /**
     * A Set, so each site code is offered once.
     */
    Set getSiteCodes();
}
