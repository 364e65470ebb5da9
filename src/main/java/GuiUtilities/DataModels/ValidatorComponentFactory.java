package GuiUtilities.DataModels;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.validation.CompositeValidator;
import com.syrobex.datamodels.validation.Validator;
import com.syrobex.datamodels.validation.ValueInListValidator;
import com.syrobex.datamodels.validation.ValueInRangeValidator;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JTextField;

public class ValidatorComponentFactory {

	private final DataModelComponentFactory mFactory = new DataModelComponentFactory();

	public DataModelComponentFactory getComponentFactory() {
		return mFactory;
	}

	/**
	 * Picks a component from the validator's valid values. A null validator gives a "Not used"
	 * label; exactly one valid value gives a read-only label, whatever type was asked for.
	 */
	public JComponent createComponent(ComponentType type, Validator validator, DataModel model, ModelProperty property) {
		if (validator == null) {
			return new JLabel("Not used");
		}

		// We're not editable, so display the value and be done with it
		Object uniqueValue = getUniqueValue(validator);
		if (uniqueValue != null) {
			return new JLabel(uniqueValue.toString());
		}

		if (ComponentType.ComboBox == type) {
			return mFactory.createComboBox(model, property, validator.getValidValues());
		}

		if (ComponentType.RadioButtons == type) {
			return buildRadioButtons(validator, model, property);
		}

		if (ComponentType.Spinner == type) {
			return buildSpinner(validator, model, property);
		}

		if (ComponentType.TextField == type) {
			return buildTextField(validator, model, property);
		}

		if (ComponentType.CheckBox == type) {
			return buildCheckBox(validator, model, property);
		}

		// Reached only for a type with no branch above.
		throw new UnsupportedOperationException();
	}

	private JComponent buildCheckBox(Validator validator, DataModel model, ModelProperty property) {
		List values = validator.getValidValues();
		// The first value is passed as the checked state and the second as the unchecked one, so
		// order matters.
		if (values.size() != 2) {
			throw new IllegalArgumentException("Expected a validator with 2 value found "
					+ values.size());
		}
		return mFactory.createCheckBox(model, property, values.get(0), values.get(1));
	}

	/**
	 * TODO This is confusing. And relies on the order of the values. Extract the appropriate
	 * Set or Range and pass those
	 * @param validator
	 * @param model
	 * @param property
	 * @return
	 */
	public JComponent createRadioButtons(Validator validator, DataModel model, ModelProperty property) {
		// Goes through createComponent, so the null and single-value shortcuts apply before any
		// radio buttons are built.
		return createComponent(ComponentType.RadioButtons, validator, model, property);
	}

	/**
	 * Builds a spinner from the range of the validator.
	 * @param validator
	 * @param model
	 * @param property
	 * @return
	 */
	public JComponent createSpinner(Validator validator, DataModel model, ModelProperty property) {
		return createComponent(ComponentType.Spinner, validator, model, property);
	}

	public JComponent createTextField(Validator validator, DataModel model, ModelProperty property) {
		return createComponent(ComponentType.TextField, validator, model, property);
	}

	public JComponent createComboBox(Validator validator, DataModel model, ModelProperty property) {
		return createComponent(ComponentType.ComboBox, validator, model, property);
	}

	public void fillPopupMenu(Validator validator, JPopupMenu popupMenu, DataModel model, ModelProperty property) {
		mFactory.createPopupMenu(popupMenu, model, property, validator.getValidValues());
	}

	/**
	 * A list plus a range gives radio buttons for the list with the range bounds; a list alone
	 * gives radio buttons; a range alone falls back to a spinner; neither returns null.
	 */
	private JComponent buildRadioButtons(Validator validator, DataModel model, ModelProperty property) {
		ValueInListValidator setValidator = CompositeValidator.getValueInListValidator(validator);
		ValueInRangeValidator rangeValidator = CompositeValidator.getValueInRangeValidator(validator);
		// Currently if we get a range and a list we support showing the list ...
		// If we need to support a slider with labels, it can be done here
		if ((rangeValidator != null) && (setValidator != null)) {
			return mFactory.createRadioButtons(model, property, setValidator.getValidValues(),
					rangeValidator.getFirst(), rangeValidator.getLast());
		}
		if (setValidator != null) {
			return mFactory.createRadioButtons(model, property, setValidator.getValidValues());
		}
		if (rangeValidator != null) {
			return mFactory.createSpinner(model, property, rangeValidator.getFirst(), rangeValidator.getLast());
		}

		//TODO Throw an exception here rather than return null?
		return null;
	}

	/**
	 * Builds a spinner from the range of the validator, or returns null if the validator has no range.
	 * @param validator
	 * @param model
	 * @param property
	 * @return
	 */
	private JSpinner buildSpinner(Validator validator, DataModel model, ModelProperty property) {
		// Returns null when the validator holds no range.
		ValueInRangeValidator rangeValidator = CompositeValidator.getValueInRangeValidator(validator);

		if (rangeValidator != null) {
			return mFactory.createSpinner(model, property, rangeValidator.getFirst(), rangeValidator.getLast());

		}

		//TODO Throw an exception here rather than return null?
		return null;
	}

	private JTextField buildTextField(Validator validator, DataModel model, ModelProperty property) {
		/*
		 * Right now we're interpreting a single value as one we want to set. Should we have a DateValidator,
		 * IpValidator, etc. to figure out how to display the field with data from the server
		 */
		return mFactory.createTextField(model, property);
	}

	private Object getUniqueValue(Validator validator) {
		List values = validator.getValidValues();
		// Empty and multi-value lists both give null, so only exactly one value counts as fixed.
		if (values.size() == 1) {
			return values.get(0);
		}
		return null;
	}
}
