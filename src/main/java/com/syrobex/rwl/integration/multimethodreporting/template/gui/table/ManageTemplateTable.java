/*
 * Swing table for managing templates, built on GenericTable and using its structure's filters. The
 * constructor sets up the filters against this table and keeps the returned column-to-filter map,
 * which the scope filters and clearFilters use. Rows whose active flag is off are drawn in italic
 * with a darker foreground. The active flag can be set on many rows at once through the ACTIVE
 * column's mutator.
 */
package com.syrobex.rwl.integration.multimethodreporting.template.gui.table;

import DataStructures.CollectionUtilities;

import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.syrobex.lib.guiutilities.table.filtering.MultiColumnPatternFilter;
import com.syrobex.lib.guiutilities.table.generic.GenericTable;
import com.syrobex.lib.guiutilities.table.generic.GenericTableFilterUtils;
import com.syrobex.lib.guiutilities.table.generic.Mutator;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.TemplatePersister;

import java.awt.Component;
import java.awt.Font;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.ListSelectionModel;

import org.jdesktop.swingx.decorator.AbstractHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;
import org.jdesktop.swingx.decorator.Highlighter;

public class ManageTemplateTable extends GenericTable {

	public static final String NONE_FOR_RENDER = "<None>";

	public static final String ANY_FOR_RENDER = "<Any>";

	private final Map mFilterMapping;

	public ManageTemplateTable(final ManageTemplateTableModel model, PreferenceNodeInterface savePrefsDelegate) {
		super(model, model.getStructure(), savePrefsDelegate, "Manage Template Table", ManageTemplateColumn.class);

		setEditable(true);

		// This needs the table itself, so it runs inside the constructor after the superclass has
		// set the structure.
		mFilterMapping = getStructure().getFilters().configureFilters(this);

		setColumnControlVisible(true);
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		setColumnSelectionAllowed(false);
		enableClearSelectionWhenFiltering();

		Highlighter inactiveHighlighter = createInactiveHighlighter();

		setHighlighters(new Highlighter[] {inactiveHighlighter});
	}

	@Override
	public ManageTemplateTableStructure getStructure() {
		return (ManageTemplateTableStructure)super.getStructure();
	}

	public void filterAllTemplates() {
		// An empty value list for the scope filter shows all templates, while my templates and
		// public templates filter on the strings "false" and "true".
		filterByScope(Collections.emptyList());
	}

	public void filterMyTemplates() {
		filterByScope(CollectionUtilities.finalList(Boolean.FALSE.toString()));
	}

	public void filterPublicTemplates() {
		filterByScope(CollectionUtilities.finalList(Boolean.TRUE.toString()));
	}

	public void clearFilters() {
		// Both the column filter values and every pattern filter in the mapping are emptied, so no
		// earlier scope or header filter is left.
		setColumnFilterValues(Collections.emptySet());
		for (Object element : mFilterMapping.values()) {
			GenericTableFilterUtils.clearFilter((MultiColumnPatternFilter)element);
		}
	}

	public boolean hasSelectedPublicTemplates() {
		return !Collections2.filter(getSelectedItems(), TemplatePersister.PUBLIC_PREDICATE).isEmpty();
	}

	public void changeActiveForMany(boolean active) {
		List rowsToUse = Lists.newArrayList(getSelectedItems());

		//when nothing is selected, act on every visible row.
		if (rowsToUse.isEmpty()) {
			// Loops over the rows in view, which are the filtered ones, converting each view index
			// to a model index before fetching the row.
			for (int i = 0; i < getRowCount(); i++) {
				rowsToUse.add(((ManageTemplateTableModel)getModel()).getRow(getFilters().convertRowIndexToModel(i)));
			}
		}

		changeActiveForRows(rowsToUse, active);
	}

	private void changeActiveForRows(List rowList, boolean active) {
		// Values go through the ACTIVE column's mutator, created on the underlying
		// ManageTemplateModel, instead of setting the flag on the preference objects directly.
		Mutator mutator = getStructure().getMutatorFactory(ManageTemplateColumn.ACTIVE)
				.create((ManageTemplateModel)((ManageTemplateTableModel)getModel()).getModel());
		for (Object element : rowList) {
			mutator.setValue((ManageTemplateRow)element, active);
		}
	}

	private void filterByScope(List scopeValues) {
		GenericTableFilterUtils.setStringFilterContent((MultiColumnPatternFilter)mFilterMapping
				.get(ManageTemplateColumn.SCOPE), scopeValues);
	}

	//@formatter:off
	private Highlighter createInactiveHighlighter() {
		return new AbstractHighlighter(createInactiveHighlightPredicate()) {
			@Override
			public Component doHighlight(Component component, ComponentAdapter adapter) {
				// Derives an italic copy of the component's current font and darkens its current
				// foreground, so the change is applied on top of the renderer's own styling.
				Font font = component.getFont();
				Font newFont = font.deriveFont(Font.ITALIC);
				component.setFont(newFont);
				component.setForeground(component.getForeground().darker());
				return component;
			}
		};
	}
	//@formatter:on

	private HighlightPredicate createInactiveHighlightPredicate() {
		return new HighlightPredicate() {
			@Override
			public boolean isHighlighted(Component component, ComponentAdapter adapter) {
				// Returns true for rows whose active flag is off, looking the row up by the
				// adapter's row index.
				return !((ManageTemplateRow)getItemAt(adapter.row)).getPreferenceObjects().isActive();
			}
		};
	}
}
