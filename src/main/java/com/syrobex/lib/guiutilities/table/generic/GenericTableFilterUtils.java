/*
 * Turns filter-header values into case-insensitive literal regex patterns on a
 * MultiColumnPatternFilter and keeps the table's selection usable afterwards. On each header
 * change, the listener from addFilterChangeListener finds the column's filter in the supplied map
 * and replaces its patterns. It then selects the first row if nothing is selected and rows remain,
 * handles Enter and Down keys from a text-field header, and scrolls the selection into view.
 */
package com.syrobex.lib.guiutilities.table.generic;

import StringUtilities.StringCheck;

import com.syrobex.lib.guiutilities.table.filterheader.FilterHeaderEvent;
import com.syrobex.lib.guiutilities.table.filterheader.FilterHeaderListener;
import com.syrobex.lib.guiutilities.table.filterheader.TextFieldFilterHeaderEvent;
import com.syrobex.lib.guiutilities.table.filtering.MultiColumnPatternFilter;
import com.syrobex.lib.logging.DebugManager;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class GenericTableFilterUtils {

	public static void clearFilter(MultiColumnPatternFilter filter) {
		// An empty list becomes a single match-all pattern, so clearing leaves every row visible.
		setStringFilterContent(filter, Collections.emptyList());
	}

	private static void enforceSelection(GenericTable table) {
		// Counts rows passing the filters, not model rows; row 0 is selected only when at least
		// one such row remains.
		int count = table.getFilters().getOutputSize();
		if (!table.isItemSelected() && count > 0) {
			table.setSelectedItem(0);
			table.repaint();
		}
	}

	private static void ensureSelectionVisible(GenericTable table) {
		if (table.isItemSelected()) {
			table.scrollRowToVisible(table.getSelectedRow());
		}
	}

	public static void setStringFilterContent(MultiColumnPatternFilter filter, List filterValues) {
		List patterns = new ArrayList();
		// With no values, one match-all pattern is used rather than an empty pattern list.
		if (filterValues.isEmpty()) {
			patterns.add(buildStringComparisonPattern(""));
		} else {

			for (Iterator it = filterValues.iterator(); it.hasNext();) {
				Object filterValue = it.next();
				// Each value goes through toString, so a null element throws NullPointerException.
				patterns.add(buildStringComparisonPattern(filterValue.toString()));
			}
		}

		filter.setPatterns(patterns);
	}

	private static Pattern buildStringComparisonPattern(String string) {
		Pattern pattern = null;
		if (StringCheck.isStringBlank(string)) {
			// matches all to avoid removing any rows
			pattern = Pattern.compile(".*");
		} else {
			// the string is quoted so that it is matched literally rather than as a regex, ignoring case
			pattern = Pattern.compile("(" + Pattern.quote(string) + ")", Pattern.CASE_INSENSITIVE);
		}

		return pattern;
	}

	public static void addFilterChangeListener(final GenericTable table, final Map columnFilters,
			final FilterEditorListener listener) {

		table.addFilterHeaderListener(new FilterHeaderListener() {

			@Override
			public void filterValueChanged(FilterHeaderEvent event) {

				GenericTableColumn column = event.getColumn();
				List filterValues = event.getFilterValues();
				DebugManager.getDefault().printTrace(column + " header column filter changed: " + filterValues);

				MultiColumnPatternFilter filter =
						(MultiColumnPatternFilter) columnFilters.get(column);
				// Columns absent from the map are ignored after a trace, leaving selection and
				// scrolling untouched.
				if (filter == null) {
					DebugManager
							.getDefault()
							.printTrace(
									"Column " + column + " is not registered as filterable. "
											+ "No changes done to filtering");
					return;
				}

				GenericTableFilterUtils.setStringFilterContent(filter, filterValues);
				GenericTableFilterUtils.enforceSelection(table);

				if (event instanceof TextFieldFilterHeaderEvent) {
					TextFieldFilterHeaderEvent textFieldEvent = (TextFieldFilterHeaderEvent) event;
					if (textFieldEvent.getCause() instanceof KeyEvent) {
						KeyEvent keyEvent = (KeyEvent) textFieldEvent.getCause();
						if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
							handleEnter(listener);
						}

						else if (keyEvent.getKeyCode() == KeyEvent.VK_DOWN) {
							handleDownArrow(table, keyEvent);
						}
					}

				}
				GenericTableFilterUtils.ensureSelectionVisible(table);
			}

			private void handleEnter(FilterEditorListener listener) {
				if (listener != null) {
					listener.enterKeyPressed();
				}
			}

			private void handleDownArrow(GenericTable table, KeyEvent keyEvent) {
				// Consuming the key keeps the text field from also acting on it. With nothing
				// selected, selIndex is -1 and row 0 gets selected; with 5 view rows and row 4
				// selected, nothing moves. Focus then goes to the table.
				keyEvent.consume();
				if (table.getModel().getRowCount() > 0) {
					int selIndex = table.getSelectedRow();
					if (selIndex < table.getRowCount() - 1) {
						table.setSelectedItem(selIndex + 1);
					}
				}
				table.requestFocusInWindow();
			}
		});
	}

	/**
	 * Callback for Enter in a filter text field; passing a null listener makes Enter do nothing
	 * beyond filtering.
	 */
	public interface FilterEditorListener {

		public void enterKeyPressed();

	}
}
