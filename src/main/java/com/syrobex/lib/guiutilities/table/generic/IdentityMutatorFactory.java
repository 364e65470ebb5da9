/*
 * Returns the one mutator it was built with from every create, whatever the model.
 */
package com.syrobex.lib.guiutilities.table.generic;

public class IdentityMutatorFactory implements MutatorFactory {

	private final Mutator mMutator;

	public IdentityMutatorFactory(Mutator mutator) {
		mMutator = mutator;
	}

	public Mutator create(GenericModel model) {
		return mMutator;
	}

}
