package com.syrobex.lib.guiutilities.table.filtering;

/**
 * Implementations are identified by name, which for column filters is the column identifier.
 */
public interface FilterDefinition {

    /** The unique name for this filter definition. */
    String getName();
}
