/*
 * Supplies a service typed only as Object, so callers must cast it.
 */
package com.syrobex.rwl.integration.multimethodreporting;

public interface MmrServiceFactory
{
    public Object getService();
}
