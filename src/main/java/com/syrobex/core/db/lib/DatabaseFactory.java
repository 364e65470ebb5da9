/*
 * Creates a DatabaseApi implementation of type T over an annotated connection.
 */
package com.syrobex.core.db.lib;

public interface DatabaseFactory<T extends DatabaseApi> {

    T newDatabase(AnnotatedConnection connection);
}
