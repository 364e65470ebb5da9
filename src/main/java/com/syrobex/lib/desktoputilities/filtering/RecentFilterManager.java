/*
 * Tracks a list of filters, which of them are visible, and which are locked, the locked ones being
 * set by key.
 */
package com.syrobex.lib.desktoputilities.filtering;

import java.util.Collection;
import java.util.List;

public interface RecentFilterManager {

    List getFilters();

    void setVisibleFilters(Collection filters);

    List getLockedFilters();

    void setLockedFilters(Collection filterKeys);

}
