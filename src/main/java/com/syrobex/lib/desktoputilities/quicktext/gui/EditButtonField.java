/*
 * Shows one of three views in a single panel slot: an Edit button, an editable text field whose
 * input is filtered through the given acceptor, or a borderless read-only field. Pressing the
 * button swaps in the editable field and focuses it. Each show method empties the panel, re-adds
 * the chosen component, then repaints and revalidates the parent. setValue writes both fields,
 * while getValue reads only the editable one. The panel reports a fixed size large enough for
 * either the button or the field, so swapping views leaves the surrounding layout unchanged.
 */
package com.syrobex.lib.desktoputilities.quicktext.gui;

import GuiUtilities.Layouts.GridBagBuilder;

import com.syrobex.lib.guiutilities.text.Acceptor;
import com.syrobex.lib.guiutilities.text.GenericDocumentFilter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.PlainDocument;

public class EditButtonField {

	private static final String BUTTON_LABEL = "Edit";
	private final JButton mButton;
	private final JPanel mPanel;
	private final JTextField mField;
	private final JTextField mReadOnlyField;
	/**
	 * These constraints are shared by every view: cell (0,0), anchored west, with no stretching.
	 */
	private final GridBagBuilder mBuilder;

	public EditButtonField(final Acceptor documentFilter) {
		mField = createField(documentFilter);
		mReadOnlyField = createReadOnlyField();
		mButton = new JButton(createEditAction());
		mBuilder = new GridBagBuilder()
				.setLocation(0, 0)
				.setAnchor(GridBagConstraints.WEST)
				.setFill(GridBagConstraints.NONE, 1, 0);
		mPanel = createPanel();
		mPanel.setOpaque(false);
		// The button is the initial view.
		mPanel.add(mButton, mBuilder.getConstraints());
	}

	public JPanel getComponent() {
		return mPanel;
	}

	public void addFieldFocusListener(final FocusListener focusListener) {
		mField.addFocusListener(focusListener);
	}

	public void setValue(final String value) {
		mField.setText(value);
		// Both fields get the value, so whichever one is shown displays it. Text typed into the
		// editable field is not copied to the read-only one.
		mReadOnlyField.setText(value);
	}

	public String getValue() {
		return mField.getText();
	}

	public void setButtonEnabled(final boolean enabled) {
		mButton.setEnabled(enabled);
	}

	public void showButton() {
		showComponent(mButton);
	}

	public void showField() {
		showComponent(mField);
	}

	public void showReadOnlyField() {
		showComponent(mReadOnlyField);
	}

	public void focusField() {
		mField.requestFocus();
	}

	private void refresh() {
		mPanel.repaint();
		// The panel must already be inside a container when any show method runs, because its
		// parent is revalidated here.
		mPanel.getParent().validate();
	}

	private Action createEditAction() {
		return new AbstractAction(BUTTON_LABEL) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				showField();
				mField.requestFocus();
			}
		};
	}

	private JPanel createPanel() {

		return new JPanel(new GridBagLayout()) {

			// The flag is true only while the size is being measured below, so any nested call
			// gets the plain layout size instead of measuring again. The dimension field caches
			// the final result.
			private boolean mInitialCalc;
			private Dimension mDimension;

			@Override
			public Dimension getMinimumSize() {
				// Minimum equals preferred, so a layout cannot shrink the panel below the size
				// needed for the larger view.
				return getPreferredSize();
			}

			@Override
			public Dimension getPreferredSize() {
				if (mDimension != null) {
					return mDimension;
				} else if (mInitialCalc) {
					return super.getPreferredSize();
				}
				mInitialCalc = true;
				// The current children are saved so they can be restored after the button and the
				// field have each been measured alone.
				final Component[] components = mPanel.getComponents();
				removeAll();
				add(mButton, mBuilder.getConstraints());
				final Dimension buttonDimension = super.getPreferredSize();
				removeAll();
				add(mField, mBuilder.getConstraints());
				final Dimension fieldDimension = super.getPreferredSize();
				removeAll();
				for (Component component : components) {
					add(component, mBuilder.getConstraints());
				}
				mInitialCalc = false;
				// Width and height are maximised separately. For example, a 60x26 button and a
				// 110x20 field give 110x26.
				mDimension =
						new Dimension(Math.max(buttonDimension.width, fieldDimension.width),
								Math.max(buttonDimension.height, fieldDimension.height));
				// Computed once and cached, so later font or text changes do not alter the
				// reported size.
				return mDimension;
			}
		};
	}

	private JTextField createField(Acceptor documentFilter) {
		// Both fields are ten columns wide, which sets the field's share of the measured width.
		final JTextField field = new JTextField(10);
		PlainDocument document = new PlainDocument();
		// Every insert or replace in the editable field goes through a GenericDocumentFilter built
		// on the acceptor; the read-only field has no filter.
		document.setDocumentFilter(new GenericDocumentFilter(documentFilter));
		field.setDocument(document);
		return field;
	}

	private JTextField createReadOnlyField() {
		final JTextField readOnlyField = new JTextField(10);
		readOnlyField.setOpaque(false);
		readOnlyField.setBorder(BorderFactory.createEmptyBorder());
		readOnlyField.setEditable(false);
		return readOnlyField;
	}

	private void showComponent(final JComponent component) {
		mPanel.removeAll();
		mPanel.add(component, mBuilder.getConstraints());
		refresh();
	}

}
