/*
 * Shows a modal dialog that asks for a table's row count, column count and whether it has borders,
 * and returns the choice as a TableConfiguration. The constructor builds a grid of labelled
 * spinners and a checkbox, with an OK and Cancel row beneath it. showDialog makes the dialog
 * visible and waits, then returns the field that only ok fills from the current widget values. The
 * spinners' text fields accept typed digits only and commit after each key, so their values stay
 * current while typing.
 */
package com.syrobex.rwl.integration.multimethodreporting.multimodal;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.Util.EnhancedDialog;
import GuiUtilities.Util.GuiUtilities;

import com.syrobex.lib.desktoputilities.editor.TableConfiguration;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class TableConfigurationDialog extends EnhancedDialog {

	/**
	 * Pixel gap used for the layout gaps, the filler sizes and the button insets; Cancel's left
	 * inset halves it with integer division, 7 / 2 = 3.
	 */
	private static final int              BORDER_SPACING    = 7;

	private JSpinner                      mRowsField;
	private JSpinner                      mColumnsField;
	private JCheckBox                     mBordersBox;
	/**
	 * Set only by buildTableConfiguration and otherwise left null.
	 */
	private TableConfiguration            mTableConfiguration;

	public TableConfigurationDialog(JFrame parent) {
		super(parent, "Table Size", true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setResizable(false);

		final Container content = getContentPane();
		content.setLayout(new BorderLayout(BORDER_SPACING, BORDER_SPACING));

		// Minimum, preferred and maximum sizes are equal, so each filler stays exactly 7 pixels;
		// the bottom edge needs none because the button insets add that spacing.
		final Box.Filler topSpacer = new Box.Filler(new Dimension(0, BORDER_SPACING), new Dimension(0, BORDER_SPACING),
				new Dimension(0, BORDER_SPACING));
		final Box.Filler leftSpacer = new Box.Filler(new Dimension(BORDER_SPACING, 0), new Dimension(BORDER_SPACING, 0),
				new Dimension(BORDER_SPACING, 0));
		final Box.Filler rightSpacer = new Box.Filler(new Dimension(BORDER_SPACING, 0), new Dimension(BORDER_SPACING, 0),
				new Dimension(BORDER_SPACING, 0));

		content.add(topSpacer, BorderLayout.NORTH);
		content.add(leftSpacer, BorderLayout.WEST);
		content.add(buildCenterPanel(), BorderLayout.CENTER);
		content.add(rightSpacer, BorderLayout.EAST);
		content.add(buildBottomPanel(), BorderLayout.SOUTH);

		// Centering is done before pack, so it uses the size the window has before layout.
		if (parent != null)
			GuiUtilities.centerWindowOnParent(parent, this);

		pack();
	}

	private JPanel buildCenterPanel() {
		// Three rows of two cells, filled in row-major order, so each label must be added just
		// before its control.
		final JPanel centerPanel = new JPanel(new GridLayout(3, 2, BORDER_SPACING, BORDER_SPACING));

		centerPanel.add(new JLabel("Rows:"));
		// Starts at 2 and allows 1 to 100 in steps of 1; these bounds decide whether a typed value
		// commits.
		mRowsField = new JSpinner(new SpinnerNumberModel(2, 1, 100, 1));
		addValidationListener(mRowsField);
		centerPanel.add(mRowsField);

		centerPanel.add(new JLabel("Columns:"));
		mColumnsField = new JSpinner(new SpinnerNumberModel(2, 1, 100, 1));
		addValidationListener(mColumnsField);
		centerPanel.add(mColumnsField);

		mBordersBox = new JCheckBox();
		centerPanel.add(new JLabel("Borders:"));
		centerPanel.add(mBordersBox);

		return centerPanel;
	}

	/**
	 * The cast assumes the spinner's editor is a JSpinner.DefaultEditor, which holds for the
	 * number editor a SpinnerNumberModel gets by default.
	 */
	public void addValidationListener(final JSpinner spinner) {

		((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().addKeyListener(new KeyAdapter() {

			@Override
			public void keyTyped(KeyEvent event) {
				// Blocks non-digit keys, such as a minus sign, so only non-negative numbers can be
				// typed.
				if (!Character.isDigit(event.getKeyChar()))
					event.consume();
			}

			@Override
			public void keyReleased(KeyEvent event) {
				try {
					// Commits on each key release so getValue reflects the typed text. If the text
					// does not parse or is outside 1 to 100, the last valid value is put back.
					spinner.commitEdit();
				} catch (ParseException exception) {
					// For example, typing 12 commits 12; adding a 0 to make 120 fails the range
					// check, so the field shows 12 again.
					JComponent editor = spinner.getEditor();
					if (editor instanceof JSpinner.DefaultEditor) {
						((JSpinner.DefaultEditor) editor).getTextField().setValue(spinner.getValue());
					}
				}
			}
		});
	}

	private JPanel buildBottomPanel() {
		final JPanel bottomPanel = new JPanel(new GridBagLayout());

		// Both columns have weight 0.5 and fill horizontally, so OK and Cancel share the width
		// equally. The builder is reused, so later cells keep earlier settings unless they are
		// changed.
		final GridBagBuilder builder = new GridBagBuilder().setAnchor(GridBagConstraints.WEST).setFill(
				GridBagConstraints.HORIZONTAL, 0.5, 0.5);

		final JPanel etchedPanel = new JPanel();
		// Keeps the default width but fixes the height at 2 pixels, so the etched border shows as
		// a thin separator line across both columns.
		etchedPanel.setPreferredSize(new Dimension(etchedPanel.getPreferredSize().width, 2));
		etchedPanel.setBorder(BorderFactory.createEtchedBorder());
		bottomPanel.add(etchedPanel, builder.setLocation(0, 0).setSize(2, 1).getConstraints());

		bottomPanel.add(buildOkButton(), builder.setLocation(0, 1).setInsets(BORDER_SPACING, BORDER_SPACING, BORDER_SPACING, 0)
				.setSize(1, 1).getConstraints());

		// Keeps the 1 by 1 size set for OK. A left inset of 3 and OK's right inset of 0 leave a
		// 3-pixel gap between the buttons.
		bottomPanel.add(buildCancelButton(), builder.setLocation(1, 1).setInsets(BORDER_SPACING, BORDER_SPACING / 2, BORDER_SPACING, BORDER_SPACING).getConstraints());

		return bottomPanel;
	}

	public JButton buildOkButton() {
		final JButton okButton = new JButton("OK");

		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ok();
			}
		});
		return okButton;
	}

	public JButton buildCancelButton() {
		final JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});

		return cancelButton;
	}

	@Override
	public void ok() {
		// The configuration is built only on OK. Cancel or closing the window leaves it null, so
		// showDialog returns null.
		buildTableConfiguration();
		// Disposing ends the modal wait in showDialog, which then reads the field set above.
		dispose();
	}

	@Override
	public void cancel() {
		dispose();
	}

	private void buildTableConfiguration() {
		// The cast holds because the integer SpinnerNumberModel stores Integer values.
		final int rows = (Integer) mRowsField.getValue();
		final int columns = (Integer) mColumnsField.getValue();
		final String tableStyle = getTableStyle();

		mTableConfiguration = new TableConfiguration(rows, columns, tableStyle);
	}

	public TableConfiguration showDialog() {
		// The dialog is modal, so this call blocks until the dialog is disposed.
		this.setVisible(true);
		return mTableConfiguration;
	}

	private String getTableStyle() {
		// An empty style string means a table with borders; "xNoBorder" is used when the box is
		// unchecked.
		String tableStyle = "xNoBorder";
		if (mBordersBox.isSelected())
			tableStyle = "";
		return tableStyle;
	}

	// FOR TESTING
	public static void main(String[] args) {
		// With a null parent, centering is skipped.
		TableConfigurationDialog dialog = new TableConfigurationDialog(null);

		TableConfiguration config = dialog.showDialog();
		System.out.println(config);
	}
}
