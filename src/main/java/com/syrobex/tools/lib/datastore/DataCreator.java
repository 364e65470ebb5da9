package com.syrobex.tools.lib.datastore;

import java.io.IOException;

/**
 * The implementor of this interface will extract
 * the Object data from the given Object value.
 */
public interface DataCreator
{
    /**
     * Receives the source to read from; for ZipDataStore this is the zip stream already positioned
     * at the entry's data.
     */
    Object create(Object value) throws IOException;
}
