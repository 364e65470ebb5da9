/*
 * Writes a given value into an instance of type T.
 */
package com.syrobex.lib.guiutilities.table.generic;

public interface Mutator<T> {

    void setValue(T instance, Object value);
}
