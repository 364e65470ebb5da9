package com.syrobex.lib.desktoputilities.util;

import java.util.Collection;

/**
 * The body parts a worklist's body part filter offers.
 */
public interface BodyPartProvider {
    /**
     * DynamicBodyPartProvider gives a fresh sorted list of trimmed Strings.
     */
    Collection getBodyPartList();
}
