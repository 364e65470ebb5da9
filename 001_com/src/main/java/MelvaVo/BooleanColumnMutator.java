package MelvaVo;

import com.syrobex.lib.guiutilities.table.generic.Mutator;

/**
 * Writes a checkbox cell to the row's selection state. The new value must be a Boolean.
 */
public class BooleanColumnMutator implements Mutator<LabeledItem> {
	private final ResultRowModel model;

	public BooleanColumnMutator(ResultRowModel model) {
		this.model = model;
	}

	@Override
	public void setValue(final LabeledItem row, final Object newValue) {
		model.setSelected(row, (Boolean) newValue);
	}
}
