/*
 * Holds a single value in memory; get returns whatever was last passed to the constructor or to
 * set, null included.
 */
package com.syrobex.tools.lib.datasupplier;

public class DefaultDataSupplier implements DataSupplier
{
    private Object mObject;

    public DefaultDataSupplier(Object object) {
        mObject = object;
    }


    @Override
    public Object get() {
        return mObject;
    }

    @Override
    public void set(Object object) {
        mObject = object;
    }
}
