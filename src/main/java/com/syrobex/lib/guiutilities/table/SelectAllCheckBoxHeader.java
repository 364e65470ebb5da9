package com.syrobex.lib.guiutilities.table;

import com.syrobex.lib.guiutilities.table.generic.GenericTable;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * Provides the header renderer for the "Select All" checkbox column.
 */
public class SelectAllCheckBoxHeader implements TableCellRenderer {

	/**
	 * Renders a header cell with a checkbox and label for one column, and keeps the checkbox in
	 * step with the row checkboxes through the callback.
	 */
	private final GenericTableColumn					mCheckBoxColumnIdentifier;
	private final JPanel								mPanel;
	private final JCheckBox								mCheckBox;
	private final JLabel								mLabel;
	private final SelectAllCheckboxHeaderCallback		mCallback;
	private final ItemListener							mHeaderCheckboxItemListener;
	private JTableHeader								mTableHeader;
	private boolean										mIsInitialized	= false;

	/**
	 * Constructs a Select All Checkbox column header that contains a title label and a checkbox.
	 * This component should be installed using a TableColumnExt object that represents the colum
	 * with the checkboxes.
	 * 
	 * @param headerLabelText -
	 *            Text to be placed to the right of the checkbox in a label.
	 * 
	 * @param checkBoxColumnIdentifier -
	 *            Identifier of the column holding the checkboxes.
	 * 
	 * @param callback -
	 *            Our callback for determining if all of the rows are checked or not and for responding to the header
	 *            checkbox being clicked.
	 */
	public SelectAllCheckBoxHeader(String headerLabelText, GenericTableColumn checkBoxColumnIdentifier,
			SelectAllCheckboxHeaderCallback callback) {
		mCheckBoxColumnIdentifier = checkBoxColumnIdentifier;
		mCallback = callback;

		mPanel = new JPanel();
		mCheckBox = new JCheckBox();
		mLabel = new JLabel(headerLabelText);

		mHeaderCheckboxItemListener = createHeaderCheckboxListener();
		mCheckBox.addItemListener(mHeaderCheckboxItemListener);
		// Row changes update the header without calling back into setAllCheckboxSelected, so one
		// unchecked row does not clear all rows.
		mCallback.addCheckboxValueChangedListener(createCheckboxValueChangedListener());
	}

	private CheckboxValueChangedListener createCheckboxValueChangedListener() {

		return new CheckboxValueChangedListener() {

			public void checkboxValueChanged() {
				if (mCallback.areAllCheckboxSelected()) {
					setHeaderCheckboxSelected(true, false);
				} else {
					setHeaderCheckboxSelected(false, false);
				}
			}
		};
	}

	private ItemListener createHeaderCheckboxListener() {
		return new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				// Deselection arrives as DESELECTED, so any state other than SELECTED clears every
				// row checkbox.
				boolean selected = (e.getStateChange() == ItemEvent.SELECTED);
				mCallback.setAllCheckboxSelected(selected);
			}
		};
	}

	/**
	 * With alterStoredValue false only the header display changes; the item listener is detached
	 * so the rows are not rewritten.
	 */
	public void setHeaderCheckboxSelected(boolean selected, boolean alterStoredValue) {
		if (!alterStoredValue) {
			mCheckBox.removeItemListener(mHeaderCheckboxItemListener);
		}

		// Changing the model fires itemStateChanged synchronously, which is why the listener must
		// be removed before and re-added after.
		mCheckBox.getModel().setSelected(selected);

		if (mTableHeader != null) {
			// The panel is only a rubber stamp, so the header must be repainted to show the new
			// state.
			mTableHeader.repaint();
		}

		if (!alterStoredValue) {
			mCheckBox.addItemListener(mHeaderCheckboxItemListener);
		}
	}

	/**
	 * Initializes this header only when needed.
	 * 
	 * @param header the table header this renderer is shown in
	 */
	private void initHeader(JTableHeader header) {
		// Initialising twice would add a second mouse listener and toggle the checkbox twice per
		// click.
		if (mIsInitialized) {
			throw new IllegalStateException("Header already initialized!");
		}

		mTableHeader = header;

		mLabel.setFont(mTableHeader.getFont());
		mLabel.setForeground(mTableHeader.getForeground());
		// A renderer gets no input events, so clicks are caught on the header and mapped to the
		// checkbox column.
		mTableHeader.addMouseListener(createMouseListener());
		mPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		mPanel.setBackground(mTableHeader.getBackground());
		mPanel.add(mCheckBox);
		mPanel.add(mLabel);

		mIsInitialized = true;
	}

	private MouseListener createMouseListener() {
		return new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				if (!(evt.getSource() instanceof JTableHeader)) {
					return;
				}

				GenericTable table = (GenericTable)((JTableHeader)evt.getSource()).getTable();
				TableColumnModel colModel = table.getColumnModel();

				// getColumnIndexAtX returns -1 when the click lands outside every column.
				int index = colModel.getColumnIndexAtX(evt.getX());
				if (index == -1) {
					return;
				}

				// Compares model indexes so the check still holds after the user reorders or hides
				// columns.
				int onScreenModelIndex = table.convertColumnIndexToModel(index);

				if (onScreenModelIndex != table.getModel().getColumnIndex(mCheckBoxColumnIdentifier)) {
					return;
				}

				// It is the Select column, and it's being clicked/pressed.
				if (evt.getClickCount() == 1 && SwingUtilities.isLeftMouseButton(evt)) {
					// Toggle the header checkbox
					setHeaderCheckboxSelected(!mCheckBox.getModel().isSelected(), true);
				}
			}
		};
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {

		GenericTable genericTable = (GenericTable)table;

		int onScreenCurrentColumn = genericTable.convertColumnIndexToModel(column);

		int selectColumnModelIndex = genericTable.getModel().getColumnIndex(mCheckBoxColumnIdentifier);
		// Any other column gets null, so this renderer should only be set on the checkbox column.
		if (selectColumnModelIndex != onScreenCurrentColumn) {
			// If the column doesn't match, return a null (empty cell)
			return null;
		}

		// Else, we need to return the select all header.

		// Create the header component if necessary.
		if (!mIsInitialized) {
			// Deferred until first render because the table header is only known then.
			initHeader(table.getTableHeader());
		}

		return mPanel;
	}

	public interface CheckboxValueChangedListener {

		/**
		 * Called when a checkbox's value has changed.
		 */
		void checkboxValueChanged();

	}

	/**
	 * Interface for callback used to determine if all of the checkboxes are checked or not.
	 */
	public interface SelectAllCheckboxHeaderCallback {

		/**
		 * Sets every checkbox column value to selected or not.
		 * 
		 * @param isSelected - whether the checkboxes should be selected
		 */
		void setAllCheckboxSelected(boolean isSelected);

		/**
		 * Returns whether the checkbox items are selected or not.
		 * 
		 * @return true if all the items are selected, false otherwise.
		 */
		boolean areAllCheckboxSelected();

		/**
		 * Adds the listener to track if all the items on the page are selected - or change any other state when a single check
		 * box is selected.
		 */
		void addCheckboxValueChangedListener(CheckboxValueChangedListener listener);

	}
}
