/*
 * Read-only DataStore that treats each Long key as an offset into a zip stream. Each lookup opens
 * a fresh stream from the supplied factory, skips to the offset, hands the entry found there to
 * the DataCreator, and closes the stream. No stream is kept between calls, so close has nothing to
 * release. Writes are rejected with UnsupportedOperationException.
 */
package com.syrobex.tools.lib.datastore;

import com.google.common.base.Preconditions;
import com.google.common.io.Closeables;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.tools.lib.io.CustomZipInputStream;

import java.io.IOException;

public class ZipDataStore implements DataStore
{

    public interface CustomZipInputStreamCreator
    {
        CustomZipInputStream create() throws IOException;
    }

    private final CustomZipInputStreamCreator mInputStreamCreator;
    private final DataCreator mDataCreator;

    public ZipDataStore(CustomZipInputStreamCreator inputStreamCreator, DataCreator dataCreator)
    {

        mInputStreamCreator = Preconditions.checkNotNull(inputStreamCreator);
        mDataCreator = Preconditions.checkNotNull(dataCreator);
    }


    public Object get(Long offset) throws IOException
    {
        CustomZipInputStream zipIn = null;
        try {
            zipIn = mInputStreamCreator.create();
            return get(offset, zipIn);
        } finally {
            // With swallow set to false, a failure while closing is thrown to the caller; a null
            // zipIn, left when create fails, is ignored.
            Closeables.close(zipIn, false);
        }
    }

    public void set(Long key, Object data) throws IOException
    {
        throw new UnsupportedOperationException("Cannot add a new ZipEntry " +
            "into the ZipFileDataStore.");
    }

    public void close()
    {}

    private Object get(Long offset, CustomZipInputStream zipIn) throws IOException
    {
        long startTime = System.currentTimeMillis();
        zipIn.skipToOffset(offset.intValue());
        // When there is no entry at the offset, the lookup returns null rather than throwing.
        if (zipIn.getNextEntry() == null) {
            return null;
        }

        // The DataCreator reads from the stream right after getNextEntry has moved onto the entry.
        Object data = mDataCreator.create(zipIn);

        long endTime = System.currentTimeMillis();
        DebugUtilities.printDebug("ZipDataStore.get() retrieved object " + offset +
            " in " + (endTime - startTime) + "ms");
        return data;
    }

    /**
     * The key is cast, so a key that is not a Long throws ClassCastException before the write is
     * refused.
     */
    @Override
    public void set(Object key, Object value) throws IOException
    { set((Long)key, value); }

    /**
     * The key is cast, so a key that is not a Long throws ClassCastException.
     */
    @Override
    public Object get(Object key) throws IOException
    { return get((Long)key); }
}
