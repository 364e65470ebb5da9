/*
 * Lazily loads one keyed value from a DataStore and caches it behind a SoftReference. The garbage
 * collector may clear the cache, and the next get then reloads the value from the store. Store
 * IOExceptions surface as IllegalStateException.
 */
package com.syrobex.tools.lib.datasupplier;

import com.google.common.base.Preconditions;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.tools.lib.datastore.DataStore;

import java.io.IOException;
import java.lang.ref.SoftReference;

public class DataStoreDataSupplier implements DataSupplier
{
    private final DataStore mDataStore;
    private final Object mKey;

    private SoftReference mDataReference;

    public DataStoreDataSupplier(DataStore dataStore, Object key)
    {
        mDataStore = Preconditions.checkNotNull(dataStore);
        mKey = Preconditions.checkNotNull(key);
    }


    @Override
    public Object get()
    {
        Object data = null;
        if (mDataReference != null) {
            data = mDataReference.get();
        }

        // This runs on the first call, after a set, or after the soft reference was cleared; a
        // null from the store is also fetched again on every call.
        if (data == null) {
            data = getFromDataStore();
            mDataReference = new SoftReference(data);
        }

        return data;
    }

    @Override
    public void set(Object value)
    {
        try {
            mDataStore.set(mKey, value);
            // Dropping the cache only after a successful write makes the next get read the stored
            // value back.
            mDataReference = null;
        } catch (IOException ioe) {
            throw new IllegalStateException("Cannot set data into the store.", ioe);
        }
    }

    public Object getFromDataStore()
    {
        try {
            long startTime = System.currentTimeMillis();
            Object data = mDataStore.get(mKey);

            long endTime = System.currentTimeMillis();
            DebugUtilities.printDebug("DataStoreDataSupplier.getFromDataStore() " +
                "retrieved object in " + (endTime - startTime) + "ms");
            return data;
        } catch (IOException ioe) {
            throw new IllegalStateException("Cannot get data from the store.", ioe);
        }
    }
}
