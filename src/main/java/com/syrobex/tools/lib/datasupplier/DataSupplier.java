/*
 * Supplier whose value can also be replaced through set.
 */
package com.syrobex.tools.lib.datasupplier;

import com.google.common.base.Supplier;

public interface DataSupplier extends Supplier
{
    void set(Object value);
}
