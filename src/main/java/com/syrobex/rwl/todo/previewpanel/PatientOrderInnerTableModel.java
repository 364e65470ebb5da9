/*
 * Bundles one patient with that patient's order table model and the separator model shown above
 * its table. MultiPatientOrderTableModel creates one per patient group, and the multi-table builds
 * a table and a separator from it; the fields are set once in the constructor.
 */
package com.syrobex.rwl.todo.previewpanel;

import com.syrobex.datamodels.worklist.WorklistPatient;
import com.syrobex.lib.guiutilities.table.multitable.InnerTableModel;

public class PatientOrderInnerTableModel implements InnerTableModel
{
	private final PatientOrderTableModel mTableModel;
	private final PatientOrderTableSeparatorModel mSeparatorModel;
	private final WorklistPatient mPatient;

	public PatientOrderInnerTableModel(WorklistPatient patient, PatientOrderTableModel tableModel, PatientOrderTableSeparatorModel separatorModel)
	{
		mPatient = patient;
		mTableModel = tableModel;
		mSeparatorModel = separatorModel;
	}

	public PatientOrderTableModel getTableModel()
	{
		return mTableModel;
	}

	public WorklistPatient getPatient()
	{
		return mPatient;
	}

	public PatientOrderTableSeparatorModel getSeparatorModel()
	{
		return mSeparatorModel;
	}

	/**
	 * The name is the patient's toString value.
	 */
	public String getName()
	{
		return mPatient.toString();
	}
}
