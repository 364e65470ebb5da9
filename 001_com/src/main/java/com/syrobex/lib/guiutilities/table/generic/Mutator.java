package com.syrobex.lib.guiutilities.table.generic;

/**
 * Writes a value into an instance.
 */
public interface Mutator {

    void setValue(Object instance, Object value);
}
