/*
 * Produces a Mutator for a given GenericModel, as the raw type.
 */
package com.syrobex.lib.guiutilities.table.generic;

public interface MutatorFactory {

    Mutator create(GenericModel model);
}
