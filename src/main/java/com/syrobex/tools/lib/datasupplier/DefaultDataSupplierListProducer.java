/*
 * Builds a list of DataSuppliers from a zip stream. The input is wrapped in a CustomZipInputStream
 * and every entry is visited. For each entry the filter accepts, the factory is asked for a
 * supplier and is given the entry, the shared stream and the DataCreator. Suppliers are appended
 * in visit order, so rejected entries leave no gap in the list.
 */
package com.syrobex.tools.lib.datasupplier;

import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.tools.lib.datastore.DataCreator;
import com.syrobex.tools.lib.io.CustomZipInputStream;
import com.syrobex.tools.lib.io.CustomZipInputStream.CustomZipEntry;
import com.syrobex.tools.lib.io.CustomZipEntryVisitor;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class DefaultDataSupplierListProducer implements DataSupplierListProducer
{
    public interface DataSupplierFactory
    {
        DataSupplier create(CustomZipEntry entry, CustomZipInputStream zis, DataCreator creator)
            throws IOException;
    }

    private final DataCreator mCreator;
    public final DataSupplierFactory mFactory;
    private final Predicate mFilter;

    /**
     * The arguments are not null-checked, so a null filter or factory fails only once an entry is
     * visited; an empty zip never touches them.
     */
    public DefaultDataSupplierListProducer(Predicate supplierEntryFilter,
            DataCreator creator, DataSupplierFactory factory)
    {
        mFactory = factory;
        mFilter = supplierEntryFilter;
        mCreator = creator;
    }

    @Override
    public List listFromInputStream(InputStream i, long length) throws IOException
    {
        DebugUtilities.printDebug("DefaultDataSupplierListProducer.listFromInputStream() start");
        final List dataSuppliers = Lists.newArrayList();
        try {
            final CustomZipInputStream zis = new CustomZipInputStream(i, length);

            zis.forEach(new CustomZipEntryVisitor()
            {
                @Override
                public void visit(CustomZipEntry entry) throws IOException
                {
                    if (mFilter.apply(entry)) {
                        dataSuppliers.add(mFactory.create(entry, zis, mCreator));
                    }
                }
            });

            DebugUtilities.printDebug("DefaultDataSupplierListProducer.listFromInputStream() read " +
                dataSuppliers.size() + " entries");
            return dataSuppliers;
        } catch (IOException e) {
            throw new IOException("Failed to add object from the ZipInputStream", e);
        }
    }
}
