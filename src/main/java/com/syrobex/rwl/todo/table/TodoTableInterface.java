/*
 * Declares a single callback that asks a to-do table to refresh itself.
 */
package com.syrobex.rwl.todo.table;

public interface TodoTableInterface {
    void refreshTable();
}
