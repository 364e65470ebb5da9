/*
 * Defines the columns, default highlighters and always-visible columns of the critical results
 * worklist table, on top of the shared to-do table structure. The constructor runs in a fixed
 * order: the parent receives the patient class and location maps, the columns are registered, and
 * only then are the highlighters built, because the overdue highlighter looks up the due-in
 * column's index. Critical-result columns read their values from the provider through extractors,
 * while most order and patient columns come from the common column factory. By default rows are
 * sorted by due-in first and priority level second.
 */
package com.syrobex.rwl.criticalresult;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.desktoputilities.table.renderers.StudyDateCellRenderer;
import com.syrobex.lib.guiutilities.table.generic.ColumnDefault;
import com.syrobex.lib.guiutilities.table.generic.DefaultColumnVisibility;
import com.syrobex.lib.guiutilities.table.generic.IdentityExtractorFactory;
import com.syrobex.lib.guiutilities.table.generic.TernarySortOrder;
import com.syrobex.rwl.todo.table.OverdueHighlighter;
import com.syrobex.rwl.todo.table.TodoTableCommonColumnFactory;
import com.syrobex.rwl.todo.table.TodoTableStructure;
import com.syrobex.rwl.todo.table.renderers.DueInCellRenderer;
import com.syrobex.rwl.util.DueInObject;
import com.syrobex.rwl.util.SiteConfiguration;
import com.syrobex.rwl.util.TooltipProvider;
import com.syrobex.rwl.util.WorklistOrderUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class CriticalResultsTableStructure extends TodoTableStructure {

    /**
     * Built once in the constructor and wrapped by finalList; getHighlighters returns this same
     * list on every call.
     */
    private final List mHighlighters;

    public CriticalResultsTableStructure(final SiteConfiguration siteConfiguration, final List orderStateChoices,
                                         final LinkedHashMap usPatientClassMap,
                                         final LinkedHashMap usPatientLocationMap,
                                         final CriticalResultProvider provider,
                                         final boolean allowPatientAge, final boolean showInsuranceType) {
        super(usPatientClassMap, usPatientLocationMap);
        // Must run before createHighlighters, because getColumnIndex for the due-in column depends
        // on that column having been created here.
        configureColumns(siteConfiguration, orderStateChoices, provider, allowPatientAge, showInsuranceType);
        mHighlighters = CollectionUtilities.finalList(createHighlighters(this, siteConfiguration));
    }

    private void configureColumns(final SiteConfiguration siteConfiguration, final List orderStateChoices,
                                  final CriticalResultProvider provider, final boolean allowPatientAge, final boolean showInsuranceType) {
        // The factory receives this structure and creates the shared order and patient columns,
        // while the critical-result columns below use createColumn directly with extractors over
        // the provider.
        TodoTableCommonColumnFactory commonFactory = new TodoTableCommonColumnFactory(this);
        commonFactory.createOrderStateColumn(CriticalResultsTableColumn.ORDER_STATUS, orderStateChoices);
        // Each critical-result column wraps a provider-backed extractor in an
        // IdentityExtractorFactory and starts visible; this status column is unsorted by default
        // and its extractor also receives the literal "?".
        createColumn(CriticalResultsTableColumn.CRITICAL_RESULT_STATUS,
                "Status",
                String.class,
                new IdentityExtractorFactory(new CriticalResultStatusExtractor(provider, "?")),
                null,
                null,
                null,
                new ColumnDefault(DefaultColumnVisibility.VISIBLE,
                        TernarySortOrder.NOT_SORTED,
                        null),
                "Critical Result Status");
        createColumn(CriticalResultsTableColumn.ASSIGNED_TO,
                "Crit. Res. Assigned To",
                String.class,
                new IdentityExtractorFactory(new CriticalResultAssigneeExtractor(provider)),
                null,
                null,
                null,
                new ColumnDefault(DefaultColumnVisibility.VISIBLE,
                        TernarySortOrder.NOT_SORTED,
                        null),
                "Critical Result Assigned To");
        // Due-in values are DueInObject instances drawn by a DueInCellRenderer; its ColumnDefault
        // makes it the first ascending sort key of the table.
        createColumn(CriticalResultsTableColumn.DUE_IN,
                "Crit. Res. Due In",
                DueInObject.class,
                new IdentityExtractorFactory(new CriticalResultDueInExtractor(provider)),
                null,
                new DueInCellRenderer(),
                null,
                new ColumnDefault(DefaultColumnVisibility.VISIBLE,
                        TernarySortOrder.FIRST_ASCENDING,
                        null),
                "Critical Result Due In");
        createColumn(CriticalResultsTableColumn.FINDING,
                "Finding",
                String.class,
                new IdentityExtractorFactory(new CriticalResultFindingExtractor(provider)),
                null,
                null,
                null,
                new ColumnDefault(DefaultColumnVisibility.VISIBLE,
                        TernarySortOrder.NOT_SORTED,
                        null),
                "Critical Result Finding");
        // Priority level is the second ascending sort key, ordering rows that share the same
        // due-in value.
        createColumn(CriticalResultsTableColumn.PRIORITY_LEVEL,
                "Level",
                String.class,
                new IdentityExtractorFactory(new CriticalResultPriorityLevelExtractor(provider)),
                null,
                null,
                null,
                new ColumnDefault(DefaultColumnVisibility.VISIBLE,
                        TernarySortOrder.SECOND_ASCENDING,
                        null),
                "Critical Result Priority Level");
        commonFactory.createPatientNameColumn(CriticalResultsTableColumn.PATIENT_NAME);
        commonFactory.createPatientIdColumn(CriticalResultsTableColumn.PATIENT_ID);
        // mPatientClassMapping and mPatientLocationMapping are inherited fields, read here only
        // after the super call has received the two maps.
        commonFactory.createPatientClassColumn(CriticalResultsTableColumn.PATIENT_CLASS, mPatientClassMapping);
        // Unlike the columns around it, patient location is created hidden by default.
        commonFactory.createPatientLocationColumn(CriticalResultsTableColumn.PATIENT_LOCATION, mPatientLocationMapping,
                DefaultColumnVisibility.NOT_VISIBLE);
        commonFactory.createAccessionNumColumn(CriticalResultsTableColumn.ACCESSION_NUMBER);
        // Study date uses another createColumn overload that takes visibility and sort order
        // directly instead of a ColumnDefault; its tooltip depends on the site's configured study
        // date source.
        createColumn(CriticalResultsTableColumn.STUDY_DATE,
                "Study Date",
                Date.class,
                WorklistOrderUtils.createStudyDateExtractor(),
                DefaultColumnVisibility.VISIBLE,
                TernarySortOrder.NOT_SORTED,
                new StudyDateCellRenderer(),
                TooltipProvider.getStudyDateTooltip(siteConfiguration.getStudyDateSource()));
        commonFactory.createModalityColumn(CriticalResultsTableColumn.MODALITY);
        commonFactory.createStudyDescriptionColumn(CriticalResultsTableColumn.STUDY_DESCRIPTION, siteConfiguration);
        commonFactory.createOrganizationColumn(CriticalResultsTableColumn.ORGANIZATION, siteConfiguration);
        commonFactory.createEnteringOrganizationColumn(CriticalResultsTableColumn.ENTERING_ORGANIZATION);
        commonFactory.createSiteCodeColumn(CriticalResultsTableColumn.SITE_CODE);
        commonFactory.createReadingGroupColumn(CriticalResultsTableColumn.READING_GROUP);
        // allowPatientAge here and showInsuranceType below are handed to the factory unchanged for
        // the age and insurance type columns.
        commonFactory.createPatientAgeColumn(CriticalResultsTableColumn.PATIENT_AGE, allowPatientAge);
        commonFactory.createDateOfBirthColumn(CriticalResultsTableColumn.DATE_OF_BIRTH);
        commonFactory.createReferringDoctorColumn(CriticalResultsTableColumn.REFERRING_DOCTOR);
        commonFactory.createOrderPriorityColumn(CriticalResultsTableColumn.ORDER_PRIORITY);
        commonFactory.createRequestedDateColumn(CriticalResultsTableColumn.REQUESTED_DATE_TIME);
        commonFactory.createPatientInsuranceTypeColumn(CriticalResultsTableColumn.PATIENT_INSURANCE_TYPE, showInsuranceType);
    }

    /**
     * Builds the list in order: first an overdue highlighter keyed on the due-in column's index,
     * then whatever addPriorityHighlighter appends for the order priority column under the given
     * site configuration.
     */
    private List createHighlighters(TodoTableStructure criticalResultsTableStructure, final SiteConfiguration siteConfiguration) {
        List highlighters = new ArrayList<>();
        highlighters.add(new OverdueHighlighter(getColumnIndex(CriticalResultsTableColumn.DUE_IN)));
        addPriorityHighlighter(criticalResultsTableStructure, siteConfiguration, highlighters,
                CriticalResultsTableColumn.ORDER_PRIORITY);
        return highlighters;
    }

    @Override
    public List getHighlighters() {
        return mHighlighters;
    }

    @Override
    public Set getAlwaysVisibleColumns() {
        // A new unmodifiable set is built on each call, holding five columns: order status,
        // critical result status, due-in, finding and patient name.
        Set alwaysVisible = new HashSet();
        alwaysVisible.add(CriticalResultsTableColumn.ORDER_STATUS);
        alwaysVisible.add(CriticalResultsTableColumn.CRITICAL_RESULT_STATUS);
        alwaysVisible.add(CriticalResultsTableColumn.DUE_IN);
        alwaysVisible.add(CriticalResultsTableColumn.FINDING);
        alwaysVisible.add(CriticalResultsTableColumn.PATIENT_NAME);
        return Collections.unmodifiableSet(alwaysVisible);
    }
}
