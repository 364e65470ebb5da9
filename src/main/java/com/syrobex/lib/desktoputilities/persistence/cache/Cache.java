package com.syrobex.lib.desktoputilities.persistence.cache;

import java.util.Set;

/**
 * A cache so that client components can take advantage of it by using a
 * cached copy if it's available instead of making a costly service call.
 */
public interface Cache {

    /**
     * The returned set is one the caller owns; changes to it do not reach the cache.
     */
    public Set getValues();

    public void setValues(Set items);

    public void deleteItem(Object item);

    public void addItem(Object item);

    public void setCacheListener(CacheListener listener);
}
