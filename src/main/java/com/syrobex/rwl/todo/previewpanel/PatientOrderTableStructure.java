/*
 * Defines the patient order table's columns in the constructor, in the order listed, and exposes
 * filters built from the modality map and body part provider. Most columns go through the private
 * createColumn(ColumnBuilder) helper, which passes no mutator or editor, so those columns are
 * read-only. Only the relevant prior column gets a mutator and an editor, and it works on the
 * PatientOrdersModel that the table is bound to. One cell renderer instance is shared by every
 * column except the relevancy column, which has its own renderer.
 */
package com.syrobex.rwl.todo.previewpanel;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep;
import com.syrobex.lib.desktoputilities.util.BodyPartProvider;
import com.syrobex.lib.guiutilities.table.generic.ColumnDefault;
import com.syrobex.lib.guiutilities.table.generic.ComparableExtractor;
import com.syrobex.lib.guiutilities.table.generic.DefaultColumnVisibility;
import com.syrobex.lib.guiutilities.table.generic.ExtractorFactory;
import com.syrobex.lib.guiutilities.table.generic.GenericModel;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;
import com.syrobex.lib.guiutilities.table.generic.GenericTableStructure;
import com.syrobex.lib.guiutilities.table.generic.Mutator;
import com.syrobex.lib.guiutilities.table.generic.MutatorFactory;
import com.syrobex.lib.guiutilities.table.generic.TernarySortOrder;
import com.syrobex.rwl.todo.previewpanel.filtering.PatientOrderFilters;
import com.syrobex.rwl.todo.table.ColumnBuilder;
import com.syrobex.rwl.util.SiteConfiguration;
import com.syrobex.rwl.util.WorklistOrderState;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.rwl.util.extractors.BodyPartExtractor;
import com.syrobex.rwl.util.extractors.OrderStateExtractor;
import com.syrobex.rwl.util.extractors.RequestedProcedurePropertyOrderExtractor;
import com.syrobex.rwl.util.extractors.ScheduledProcedureStepPropertyOrderExtractor;
import com.syrobex.rwl.util.extractors.WorklistOrderComparableExtractor;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Columns of the patient's order table in the preview and patient record: the editable relevancy
 * check box, the order state, the study and its dates; the normalized and extra date columns start
 * hidden. Extenders may add their own columns.
 */
public class PatientOrderTableStructure extends GenericTableStructure {

    /**
     * Built only from the modality map and body part provider; getFilters returns this same
     * instance on every call.
     */
    private final PatientOrderFilters mFilters;

    public PatientOrderTableStructure(Map modalityMap, BodyPartProvider bodyPartProvider,
            SiteConfiguration siteConfiguration, List stateMatchers) {
        mFilters = new PatientOrderFilters(modalityMap, bodyPartProvider);
        // A single renderer instance, shared by every column created below except the relevant
        // prior column.
        TableCellRenderer renderer = new PatientOrderTableCellRenderer();

        createRelevantPriorColumn();
        // The header is a single space, so the column shows no title text. The displayed state
        // comes from OrderStateExtractor applied with the state matchers the caller supplies.
        createColumn(new ColumnBuilder(PatientOrderColumn.STATE, " ").setValueClass(WorklistOrderState.class)
                .setExtractor(new OrderStateExtractor(stateMatchers)).setRenderer(renderer));
        // Follows the site's setting for reversing the order of requested procedures.
        createColumn(new ColumnBuilder(PatientOrderColumn.STUDY_DESCRIPTION, "Study Description")
                .setValueClass(String.class).setRenderer(renderer)
                .setExtractor(new RequestedProcedurePropertyOrderExtractor(WorklistRequestedProcedure.StudyDescription,
                        siteConfiguration.getRequestedProceduresReverseOrder())));
        createColumn(new ColumnBuilder(PatientOrderColumn.MODALITY, "Modality").setValueClass(String.class)
                .setRenderer(renderer)
                .setExtractor(new ScheduledProcedureStepPropertyOrderExtractor(WorklistScheduledProcedureStep.Modality)));
        // The only column given a default sort: descending first, so the latest study dates come
        // first.
        createColumn(new ColumnBuilder(PatientOrderColumn.STUDY_DATE, "Study Date").setValueClass(Date.class)
                .setRenderer(renderer).setExtractor(WorklistOrderUtils.createStudyDateExtractor())
                .setColumnDefault(DefaultColumnVisibility.VISIBLE, TernarySortOrder.FIRST_DESCENDING));
        createColumn(new ColumnBuilder(PatientOrderColumn.BODY_PART, "Body Part").setValueClass(String.class)
                .setRenderer(renderer).setExtractor(new BodyPartExtractor()));
        // The observation, completed and requested date columns all start hidden and unsorted, and
        // each reads one scheduled procedure step date property.
        createHiddenDateColumn(PatientOrderColumn.OBSERVATION_DATE, "Observation Date",
                WorklistScheduledProcedureStep.ObservationDateTime, renderer);
        createHiddenDateColumn(PatientOrderColumn.COMPLETED_DATE, "Completed Date",
                WorklistScheduledProcedureStep.CompletionDateTime, renderer);
        createHiddenDateColumn(PatientOrderColumn.REQUESTED_DATE_TIME, "Requested Date",
                WorklistScheduledProcedureStep.RequestedDateTime, renderer);
        // The normalized modality and normalized code columns also start hidden and unsorted.
        createColumn(new ColumnBuilder(PatientOrderColumn.NORMALIZED_MODALITY, "Normalized Modality")
                .setValueClass(String.class).setRenderer(renderer)
                .setExtractor(new RequestedProcedurePropertyOrderExtractor(WorklistRequestedProcedure.NormalizedModality))
                .setColumnDefault(DefaultColumnVisibility.NOT_VISIBLE, TernarySortOrder.NOT_SORTED));
        createColumn(new ColumnBuilder(PatientOrderColumn.NORMALIZED_CODE, "Normalized Code")
                .setValueClass(String.class).setRenderer(renderer)
                .setExtractor(new RequestedProcedurePropertyOrderExtractor(
                        WorklistRequestedProcedure.NormalizedProcedureCode))
                .setColumnDefault(DefaultColumnVisibility.NOT_VISIBLE, TernarySortOrder.NOT_SORTED));
    }

    public PatientOrderFilters getFilters() {
        return mFilters;
    }

    /**
     * Relevancy is kept by the table's PatientOrdersModel, which also takes the user's changes.
     */
    private void createRelevantPriorColumn() {
        ExtractorFactory extractorFactory = new ExtractorFactory() {
            // The model is cast to PatientOrdersModel, so this column works only in a table backed
            // by that model; any other model throws ClassCastException when a value is extracted.
            public ComparableExtractor create(final GenericModel model) {
                return new WorklistOrderComparableExtractor() {
                    public Comparable extractValue(WorklistOrder order) {
                        // Boxed as a Boolean because the extractor must return a Comparable.
                        return Boolean.valueOf(((PatientOrdersModel) model).isRelevant(order));
                    }
                };
            }
        };
        MutatorFactory mutatorFactory = new MutatorFactory() {
            public Mutator create(final GenericModel model) {
                return new Mutator() {
                    // The row object is cast to WorklistOrder and the edited value to Boolean
                    // before being passed to the model.
                    public void setValue(Object order, Object relevant) {
                        ((PatientOrdersModel) model).setRelevant((WorklistOrder) order, (Boolean) relevant);
                    }
                };
            }
        };
        TableCellEditor editor = new RelevantColumnEditor();
        // The only column created with a mutator and an editor, which makes it the table's one
        // editable column. It is visible and unsorted by default, and its tooltip is "Relevant
        // prior".
        createColumn(PatientOrderColumn.RELEVANT_PRIOR, "Relevant", Boolean.class, extractorFactory, mutatorFactory,
                new RelevantColumnRenderer(), editor,
                new ColumnDefault(DefaultColumnVisibility.VISIBLE, TernarySortOrder.NOT_SORTED, null), "Relevant prior");
    }

    /**
     * dateProperty is final because the anonymous extractor below captures it.
     */
    private void createHiddenDateColumn(GenericTableColumn column, String name,
            final WorklistScheduledProcedureStep.ScheduledProcedureStepProperty dateProperty,
            TableCellRenderer renderer) {
        createColumn(new ColumnBuilder(column, name).setValueClass(Date.class).setRenderer(renderer)
                .setExtractor(new WorklistOrderComparableExtractor() {
                    public Comparable extractValue(WorklistOrder order) {
                        // The cell value is whatever WorklistOrderUtils.extractOldestDate returns
                        // for this order and property.
                        return WorklistOrderUtils.extractOldestDate(order, dateProperty);
                    }
                }).setColumnDefault(DefaultColumnVisibility.NOT_VISIBLE, TernarySortOrder.NOT_SORTED));
    }

    private void createColumn(ColumnBuilder builder) {
        // Passes null for both the mutator and the editor, so every column built through a
        // ColumnBuilder is read-only. The builder's extractor factory, renderer, default and
        // tooltip are passed through unchanged.
        createColumn(builder.getColumn(), builder.getColumnName(), builder.getValueClass(),
                builder.getExtractorFactory(), null, builder.getRenderer(), null, builder.getColumnDefault(),
                builder.getTooltip());
    }
}
