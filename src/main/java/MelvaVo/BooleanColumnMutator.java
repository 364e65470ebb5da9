package MelvaVo;

import com.syrobex.lib.guiutilities.table.generic.Mutator;

/**
 * Writes a checkbox cell to the row's Active flag. The new value must be a Boolean.
 */
public class BooleanColumnMutator implements Mutator<LabeledItem> {
	private final ResultRowModel model;

	private BooleanColumnMutator(ResultRowModel model) {
		this.model = model;
	}

	/**
	 * The mutator of the model's rows; a row filter given here is the one that hears each change
	 * (null: the model keeps its own).
	 */
	public BooleanColumnMutator(ResultRowModel model, DisplayUpdateListener rowFilter) {
		this(model);
		if (rowFilter != null) {
			model.setRowFilter(rowFilter);
		}
	}

	@Override
	public void setValue(final LabeledItem row, final Object newValue) {
		model.setSelected(row, (Boolean) newValue);
	}
}
