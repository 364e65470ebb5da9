/*
 * Key-value storage whose get and set may throw IOException, with a close step.
 */
package com.syrobex.tools.lib.datastore;

import java.io.IOException;

public interface DataStore
{
    Object get(Object key) throws IOException;

    void set(Object key, Object value) throws IOException;

    void close();
}
