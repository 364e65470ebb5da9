package com.syrobex.rwl.util.mutators;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.rwl.todo.previewpanel.PatientOrdersModel;

/**
 * Sets the relevancy flag in the model for a single order.
 */
public class RelevancyMutator extends PatientOrderRowMutator
{
	/**
	 * Sets each order's relevancy in the given patient orders model.
	 */
	public RelevancyMutator(PatientOrdersModel model)
	{
		super(model);
	}

	/**
	 * The value must be a non-null Boolean; unboxing a null throws before the model is touched.
	 */
	public void setValue(WorklistOrder order, Object value)
	{
		// The trace is written before the model changes, so it appears even if setRelevant then
		// fails.
		DebugManager.getDefault().printTrace("Order <" + order.getAccessionNumber() + "> now set to " +
			((Boolean) value ? "" : "*NOT* ") + "relevant for PatientId <" +
			order.getPatient().getPatientId() + ">");
		getPureModel().setRelevant(order, (Boolean) value);
	}

	@Override
	public void setValue(Object order, Object value)
	{
		// Casts the row to WorklistOrder, so any other row type throws ClassCastException.
		setValue((WorklistOrder) order, value);
	}
}
