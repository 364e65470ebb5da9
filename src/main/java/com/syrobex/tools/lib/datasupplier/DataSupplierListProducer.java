/*
 * Turns a stream of the given byte length into a list of suppliers.
 */
package com.syrobex.tools.lib.datasupplier;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public interface DataSupplierListProducer
{
    List listFromInputStream(InputStream i, long length) throws IOException;
}
