/*
 * Configuration page for one template: its name and an optional association with one of the
 * template's values. buildContents must run first, because it creates every component the
 * listeners and updateMessage use. The association checkbox and combo write into the template on
 * each change, while name edits only recompute the message. applyChanges saves, passing a unique
 * name for a new template and null otherwise. updateMessage shows the stored name message in red
 * if there is one, and otherwise the template's validation text.
 */
package MelvaVo;

import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class TemplateAttributesPanel extends ConfigPanel
{
	private static final String EMPTY_TEXT = "";

	private final TemplateValueEditor template;
	private JLabel nameLabel;
	private JComponent nameField;
	private Color defaultForeground;
	private JCheckBox associateCheck;
	private JComboBox associationCombo;
	private JLabel messageLabel;
	/**
	 * Set from UniqueNameUtils.generateTemplateName on each name edit; a non-null value turns the
	 * name and the message red.
	 */
	private String errorMessage;

	public TemplateAttributesPanel (TemplateValueEditor template)
	{
		super ("Template Attributes", (PreferenceNodeInterface) null);
		this.template = template;
	}

	public void buildContents() 
	{
		nameLabel = new JLabel (template.getCategoryName() + " Template name" + ": ");

		String text = template.getTemplateName();
		// An existing template shows its name as a fixed label; only a new one gets an editable
		// field.
		if (template.isNewTemplate()) {
			nameField = createNameField (text);
		} else {
			nameField = new JLabel (text);
		}
		// Captured before any message coloring, so updateMessage can restore the normal color.
		this.defaultForeground = nameField.getForeground();

		associateCheck = new JCheckBox (template.getCategoryValue());
		associationCombo = new JComboBox (template.getValues().toArray());
		messageLabel = new JLabel (EMPTY_TEXT);
		messageLabel.setBorder (BorderFactory.createEmptyBorder (10, 0, 0, 0));

		// Set before the listeners are attached, so the initial selection does not write into the
		// template.
		associationCombo.setSelectedItem (getDefaultAssociation());
		associateCheck.setSelected (template.hasValue());
		associationCombo.setEnabled (template.hasValue());

		associationCombo.addItemListener (new ItemListener() {
			public void itemStateChanged (ItemEvent event) {
				// Swing fires both a deselect and a select event for one change. Both writes use
				// the current checkbox state and selection, so the result is the same.
				template.setValue (associateCheck.isSelected(), (String)associationCombo.getSelectedItem());
				updateMessage();
			}
		});
		associateCheck.addActionListener (new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				boolean enabled = associateCheck.isSelected();
				template.setValue (enabled, (String)associationCombo.getSelectedItem());
				associationCombo.setEnabled (enabled);
				updateMessage();
			}
		});

		addPairWithFillMode (nameLabel, nameField, GridBagConstraints.BOTH);
		addComponent (Box.createVerticalStrut (20));

		addSection ("Template Association");
		addComponent (Box.createVerticalStrut (10));
		addPairWithFillMode (associateCheck, associationCombo, GridBagConstraints.BOTH);
		addHorizontalRow (new Component[] {messageLabel});

		addGlue();
		updateMessage();
	}

	private String getDefaultAssociation() 
	{
		String stored = template.getValue();
		// The stored value comes first, then the first option, or null when there are no options.
		if (stored != null) {
			return stored;
		}
		List values = template.getValues();
		return values.isEmpty() ? null : (String)values.get (0);
	}

	private JTextField createNameField (String initial) 
	{
		if (initial == null) {
			// A missing name becomes a unique default based on "New Template".
			initial = defaultTemplateName();
		}

		final JTextField field = new JTextField (initial);
		field.getDocument().addDocumentListener (new DocumentListener() {
			public void changedUpdate (DocumentEvent e) {
				showError (field.getText());
			}
			public void removeUpdate (DocumentEvent e) {
				showError (field.getText());
			}
			public void insertUpdate (DocumentEvent e) {
				showError (field.getText());
			}
		});

		// Deferred with invokeLater, so selection and focus happen after buildContents has added
		// the field.
		SwingUtilities.invokeLater (new Runnable() {
			public void run() {
				field.selectAll();
				field.requestFocusInWindow();
			}
		});
		return field;
	}

	private String defaultTemplateName() 
	{
		return UniqueNameUtils.generateUniqueLabel ("New Template", template.getTemplateNames());
	}

	private void showError (String pattern) 
	{
		errorMessage = UniqueNameUtils.generateTemplateName (pattern, template.getTemplateNames());
		updateMessage();
	}

	public void applyChanges() 
	{
		String candidate = null;
		if (template.isNewTemplate()) {
			// The cast holds because a new template was given a JTextField in buildContents. The
			// typed name is made unique against the existing names.
			candidate = UniqueNameUtils.generateUniqueLabel (((JTextField)nameField).getText(), template.getTemplateNames());
		}
		template.saveTemplate (candidate);
	}

	private void updateMessage() 
	{
		String text = EMPTY_TEXT;
		ImageIcon icon = null;
		Color color = defaultForeground;

		if (errorMessage != null) {
			text = errorMessage;
			icon = IconLoader.getIcon ("exclamation.gif");
			color = Color.RED;
		} else if (template.validate() != null) {
			text = template.validate();
			icon = IconLoader.getIcon ("warning.png");
		}

		nameField.setForeground (color);
		messageLabel.setForeground (color);
		messageLabel.setText (text);
		messageLabel.setIcon (icon);
	}

	private void addGlue() 
	{
		Component glue = Box.createVerticalGlue();
		GridBagConstraints constraints = new GridBagConstraints();
		// Takes the next free row and all remaining width. weighty 1.0 gives it the spare height,
		// so the rows above stay at the top.
		constraints.gridy = nextRow++;
		constraints.gridheight = GridBagConstraints.RELATIVE;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		layout.setConstraints (glue, constraints);
		add (glue);
	}
}
