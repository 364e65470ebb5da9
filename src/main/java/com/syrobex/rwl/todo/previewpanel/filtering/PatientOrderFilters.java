/*
 * Sets up the header filter editors for a patient order table and the converters that turn chosen
 * filter values into display strings. The constructor first gives the superclass a converter map,
 * then registers one editor per filterable column. Two editors depend on constructor arguments:
 * the modality chooser is built from the active filters map, and the body part chooser from the
 * body part provider. The relevant prior editor and its converter both work on Boolean values,
 * with TRUE meaning relevant and FALSE meaning irrelevant.
 */
package com.syrobex.rwl.todo.previewpanel.filtering;

import DataStructures.CollectionUtilities;

import StringUtilities.StringJoin;

import com.syrobex.lib.desktoputilities.filtering.SearchDateItem;
import com.syrobex.lib.desktoputilities.table.AbstractWorklistTableFilters;
import com.syrobex.lib.desktoputilities.util.BodyPartProvider;
import com.syrobex.lib.guiutilities.table.filterheader.ColumnFilterValueConverter;
import com.syrobex.lib.guiutilities.table.filterheader.ColumnFilterValueConverterMap;
import com.syrobex.lib.guiutilities.table.filterheader.FilterHeaderEditor;
import com.syrobex.lib.guiutilities.table.filterheader.FilterValueConverter;
import com.syrobex.lib.guiutilities.table.filterheader.ValueChooserFilterHeaderEditor;
import com.syrobex.lib.guiutilities.table.filterheader.ValueDescriptionLabel;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;
import com.syrobex.rwl.todo.previewpanel.PatientOrderColumn;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A class of table filters for patient order tables.
 */
public class PatientOrderFilters extends AbstractWorklistTableFilters {

	public PatientOrderFilters(final Map activeFilters, final BodyPartProvider bodyPartProvider) {
		// The call to super must come first, so the converter map is built by a static method. The
		// relevant prior editor later reads its converter back through getConverter.
		super(createColumnFilterValueConverter());
		initializeFilterEditorRenderers(activeFilters, bodyPartProvider);


	}

	private static ColumnFilterValueConverter createColumnFilterValueConverter() {
		// Only the study date and relevant prior columns receive a custom value converter here.
		final ColumnFilterValueConverterMap converter = new ColumnFilterValueConverterMap();
		converter.putFilterValueConverter(PatientOrderColumn.STUDY_DATE, createDateFilterConverter(
				PatientOrderColumn.STUDY_DATE));
		converter.putFilterValueConverter(PatientOrderColumn.RELEVANT_PRIOR, createRelevantPriorsFilterConverter());
		return converter;
	}

	/**
	 * Editors are registered in the column order state, study description, modality, body part,
	 * study date, relevant prior. The state column gets only an empty field filter.
	 */
	private void initializeFilterEditorRenderers(final Map activeFilters, final BodyPartProvider bodyPartProvider) {
		// STATE
		addEmptyFieldFilter(PatientOrderColumn.STATE);

		addTextFieldFilter(PatientOrderColumn.STUDY_DESCRIPTION);
		addValueChooserFilter(PatientOrderColumn.MODALITY, createModalityFilterEditor(
				PatientOrderColumn.MODALITY,
				activeFilters
			)
		);
		addValueChooserFilter(PatientOrderColumn.BODY_PART, createDynamicBodyPartFilterEditor(
				PatientOrderColumn.BODY_PART,
				bodyPartProvider
			)
		);
		// Study date offers the items from createSearchDateItems and starts on ALL_DATES, which is
		// also the first item in that list.
		addValueChooserFilter(PatientOrderColumn.STUDY_DATE, createDateFilterEditor(
				PatientOrderColumn.STUDY_DATE,
				createSearchDateItems(),
				SearchDateItem.ALL_DATES
			)
		);
		addValueChooserFilter(PatientOrderColumn.RELEVANT_PRIOR, createRelevantPriorFilterEditor(
				PatientOrderColumn.RELEVANT_PRIOR
			)
		);
	}

	private static Collection createSearchDateItems() {
		// Ordered from ALL_DATES down to LAST_YEAR, with the widest span first.
		return CollectionUtilities.finalList(
			SearchDateItem.ALL_DATES,
			SearchDateItem.LAST_TEN_YEARS,
			SearchDateItem.LAST_FIVE_YEARS,
			SearchDateItem.LAST_THREE_YEARS,
			SearchDateItem.LAST_TWO_YEARS,
			SearchDateItem.LAST_YEAR
		);
	}

	private FilterHeaderEditor createRelevantPriorFilterEditor(final GenericTableColumn column) {
		// A LinkedHashMap keeps insertion order, so TRUE (relevant) always comes before FALSE
		// (irrelevant).
		final Map orderedValues = new LinkedHashMap();
		orderedValues.put(Boolean.TRUE, new ValueDescriptionLabel("Only relevant orders"));
		orderedValues.put(Boolean.FALSE, new ValueDescriptionLabel("Irrelevant orders"));

		return new ValueChooserFilterHeaderEditor(
			column,
			createValueChooserFilterProvider(orderedValues, false),
			ValueChooserFilterHeaderEditor.MutualExclusivity.NONE,
			getConverter(column),
			true
		);
	}

	private static FilterValueConverter createRelevantPriorsFilterConverter() {
		// Only formats values for display; parsing a string back into values throws
		// UnsupportedOperationException.
		return new FilterValueConverter() {

			@Override
			public List convertFromString(final String convertedValue) {
				throw new UnsupportedOperationException("convertFromString not supported");
			}

			@Override
			public String convertToString(final List values) {
				// An empty selection formats as an empty string.
				if (values.isEmpty()) {
					return "";
				}
				// A set drops repeats, so [TRUE, TRUE] gives just Relevant. When both values are
				// chosen, the joined order follows HashSet iteration, not the input order.
				final Set labels = new HashSet();

				for (final Object value : values) {
					// Any non-Boolean element stops formatting with an IllegalArgumentException
					// that names the value and its class.
					if (!(value instanceof Boolean)) {
						throw new IllegalArgumentException(
							"RELEVANT filter value requires Boolean value, not " + value + " of class " +
							value.getClass()
						);
					}
					// These short labels differ from the chooser's descriptions, such as Only
					// relevant orders.
					final String label = !((Boolean) value) ? "Irrelevant" : "Relevant";
					labels.add(label);
				}
				return StringJoin.collectionJoin(labels, ", ");
			}
		};
	}

}
