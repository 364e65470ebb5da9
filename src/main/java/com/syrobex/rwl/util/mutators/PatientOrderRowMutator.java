/*
 * Base class for table mutators that write row edits into one shared patient orders model, which
 * subclasses reach through getPureModel.
 */
package com.syrobex.rwl.util.mutators;

import com.syrobex.lib.guiutilities.table.generic.Mutator;
import com.syrobex.rwl.todo.previewpanel.PatientOrdersModel;

public abstract class PatientOrderRowMutator implements Mutator
{
	private final PatientOrdersModel mPureModel;

	public PatientOrderRowMutator(PatientOrdersModel mutatedModel)
	{
		mPureModel = mutatedModel;
	}

	public PatientOrdersModel getPureModel()
	{
		return mPureModel;
	}
}
