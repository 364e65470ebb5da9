/*
 * Builds a ConnectionContext from a typed collection of context parameters.
 */
package com.syrobex.core.db.lib;

public interface ConnectionContextFactory<T extends ConnectionContextParameterCollection> {
    ConnectionContext createConnectionContext(final T params);
}
