package com.syrobex.rwl.todo.table;

import DateUtilities.DicomAgeString;

import com.google.common.base.Predicate;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistPatient;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep;
import com.syrobex.lib.desktoputilities.table.renderers.StudyDateCellRenderer;
import com.syrobex.lib.guiutilities.table.generic.DefaultColumnVisibility;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;
import com.syrobex.lib.guiutilities.table.generic.TernarySortOrder;
import com.syrobex.rwl.todo.table.renderers.ImpressionCellRenderer;
import com.syrobex.rwl.todo.table.renderers.StateCellRenderer;
import com.syrobex.rwl.util.ImpressionState;
import com.syrobex.rwl.util.LocalImageCountProvider;
import com.syrobex.rwl.util.SiteConfiguration;
import com.syrobex.rwl.util.WorklistOrderState;
import com.syrobex.rwl.util.extractors.ImpressionStateExtractor;
import com.syrobex.rwl.util.extractors.LocalImageCountExtractor;
import com.syrobex.rwl.util.extractors.OldestDateTimeOrderExtractor;
import com.syrobex.rwl.util.extractors.OrderPriorityExtractor;
import com.syrobex.rwl.util.extractors.OrderPropertyComparableExtractor;
import com.syrobex.rwl.util.extractors.OrderStateExtractor;
import com.syrobex.rwl.util.extractors.OrganizationNameExtractor;
import com.syrobex.rwl.util.extractors.PatientAgeExtractor;
import com.syrobex.rwl.util.extractors.PatientClassExtractor;
import com.syrobex.rwl.util.extractors.PatientDobComparableExtractor;
import com.syrobex.rwl.util.extractors.PatientLocationExtractor;
import com.syrobex.rwl.util.extractors.PatientNameExtractor;
import com.syrobex.rwl.util.extractors.PatientPropertyComparableExtractor;
import com.syrobex.rwl.util.extractors.ReadingGroupPropertyExtractor;
import com.syrobex.rwl.util.extractors.ReferringDoctorExtractor;
import com.syrobex.rwl.util.extractors.ScheduledProcedureStepPropertyOrderExtractor;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class TodoTableCommonColumnFactory
{
    /**
     * Target of every createColumn call in this class; it is set once in the constructor and never
     * replaced.
     */
    private final TodoTableStructure mTodoTableStructure;

    public TodoTableCommonColumnFactory(TodoTableStructure todoTableStructure)
    {
        mTodoTableStructure = todoTableStructure;
    }

    public void createOrderStateColumn(GenericTableColumn column, List<WorklistOrderState> orderStates)
    {
        // Uses a StateCellRenderer built without a predicate.
        createOrderStateColumn(column, orderStates, new StateCellRenderer());
    }

    /**
     * Builds the same state column, but the renderer is given enabledPredicate to apply to each
     * WorklistOrderState. The extractor still gets the full orderStates list.
     */
    public void createOrderStateColumn(GenericTableColumn column, List<WorklistOrderState> orderStates,
            Predicate<WorklistOrderState> enabledPredicate)
    {
        createOrderStateColumn(column, orderStates, new StateCellRenderer(enabledPredicate));
    }

    /**
     * Both public overloads end here, so the extractor is built the same way for each. The header
     * is a single space, which leaves the state column with no readable title.
     */
    private void createOrderStateColumn(GenericTableColumn column, List<WorklistOrderState> orderStates,
            StateCellRenderer renderer)
    {
        mTodoTableStructure.createColumn(column, " ", WorklistOrderState.class, new OrderStateExtractor(orderStates),
                renderer);
    }

    public void createOrderPriorityColumn(GenericTableColumn column)
    {
        // The value class comes from the scheduled step's priority property, while
        // OrderPriorityExtractor reads the value from the order row.
        mTodoTableStructure.createColumn(column, "Priority",
                WorklistScheduledProcedureStep.ScheduledProcedureStepPriority.getValueClass(),
                new OrderPriorityExtractor());
    }

    public void createEnteringOrganizationColumn(GenericTableColumn column)
    {
        // Uses the createColumn form that takes an order property in place of a value class and
        // extractor, as the site code column does.
        mTodoTableStructure.createColumn(column, "Entering Organization", WorklistOrder.EnteringOrganization);
    }

    public void createOrganizationColumn(GenericTableColumn column, SiteConfiguration siteConfiguration)
    {
        // The organization code map is fetched from siteConfiguration once, at creation, and given
        // to the extractor. The column's value class stays that of the raw OrganizationCode
        // property.
        mTodoTableStructure.createColumn(column, "Organization", WorklistOrder.OrganizationCode.getValueClass(),
                new OrganizationNameExtractor(siteConfiguration.getOrganizationCodeMap()));
    }

    public void createSiteCodeColumn(GenericTableColumn column)
    {
        mTodoTableStructure.createColumn(column, "Site", WorklistOrder.SiteCode);
    }

    public void createReadingGroupColumn(GenericTableColumn column)
    {
        mTodoTableStructure.createColumn(column, "Reading Group", WorklistOrder.ReadingGroups.getValueClass(),
                new ReadingGroupPropertyExtractor());
    }

    public void createPatientAgeColumn(GenericTableColumn column, boolean suppressPrivacyInfo)
    {
        // Built through ColumnBuilder: hidden and unsorted by default, with values typed as
        // DicomAgeString. The suppressPrivacyInfo flag goes only to the extractor, so the column
        // is created either way.
        ColumnBuilder builder = new ColumnBuilder(column, "Patient Age");
        builder.setValueClass(DicomAgeString.class);
        builder.setColumnDefault(DefaultColumnVisibility.NOT_VISIBLE, TernarySortOrder.NOT_SORTED);
        PatientAgeExtractor extractor = new PatientAgeExtractor(suppressPrivacyInfo);
        mTodoTableStructure.createColumn(builder.setExtractor(extractor));
    }

    public void createDateOfBirthColumn(GenericTableColumn column)
    {
        // Unlike patient age, date of birth is visible by default, and its value class is plain
        // Date.
        mTodoTableStructure.createColumn(column, "Date of Birth", Date.class, new PatientDobComparableExtractor(),
                DefaultColumnVisibility.VISIBLE, TernarySortOrder.NOT_SORTED);
    }

    public void createPatientClassColumn(GenericTableColumn column, LinkedHashMap<String, String> patientClassMap)
    {
        // Follows the same builder steps as patient age, but the extractor gets the caller's
        // patientClassMap and the values are Strings.
        ColumnBuilder builder = new ColumnBuilder(column, "Patient Class");
        builder.setValueClass(String.class);
        builder.setColumnDefault(DefaultColumnVisibility.NOT_VISIBLE, TernarySortOrder.NOT_SORTED);
        PatientClassExtractor extractor = new PatientClassExtractor(patientClassMap);
        mTodoTableStructure.createColumn(builder.setExtractor(extractor));
    }

    /**
     * Unlike patient class, the caller picks the default visibility here; sorting still starts as
     * NOT_SORTED.
     */
    public void createPatientLocationColumn(GenericTableColumn column,
            LinkedHashMap<String, String> patientLocationMap, DefaultColumnVisibility columnDefault)
    {
        ColumnBuilder builder = new ColumnBuilder(column, "Patient Location");
        builder.setValueClass(String.class);
        builder.setColumnDefault(columnDefault, TernarySortOrder.NOT_SORTED);
        PatientLocationExtractor extractor = new PatientLocationExtractor(patientLocationMap);
        mTodoTableStructure.createColumn(builder.setExtractor(extractor));
    }

    public void createReferringDoctorColumn(GenericTableColumn column)
    {
        mTodoTableStructure.createColumn(column, "Referring Physician", String.class, new ReferringDoctorExtractor());
    }

    public void createPatientNameColumn(GenericTableColumn column)
    {
        mTodoTableStructure.createColumn(column, "Patient Name", String.class, new PatientNameExtractor());
    }

    public void createModalityColumn(GenericTableColumn column)
    {
        // The extractor is told which step property to read, Modality, and the value class matches
        // that same property.
        mTodoTableStructure.createColumn(column, "Modality", WorklistScheduledProcedureStep.Modality.getValueClass(),
                new ScheduledProcedureStepPropertyOrderExtractor(WorklistScheduledProcedureStep.Modality));
    }

    public void createStudyDescriptionColumn(GenericTableColumn column, SiteConfiguration siteConfiguration)
    {
        // Takes the StudyDescription property directly, visible and unsorted. The site's
        // reverse-order setting for requested procedures is passed as the last argument.
        mTodoTableStructure.createColumn(column, "Study Description", WorklistRequestedProcedure.StudyDescription,
                DefaultColumnVisibility.VISIBLE, TernarySortOrder.NOT_SORTED,
                siteConfiguration.getRequestedProceduresReverseOrder());
    }

    public void createPatientIdColumn(GenericTableColumn column)
    {
        // Hidden and unsorted by default, like the accession number and image count columns below.
        mTodoTableStructure.createColumn(column, "Patient ID", WorklistPatient.PatientId.getValueClass(),
                new PatientPropertyComparableExtractor(WorklistPatient.PatientId), DefaultColumnVisibility.NOT_VISIBLE,
                TernarySortOrder.NOT_SORTED);
    }

    public void createAccessionNumColumn(GenericTableColumn column)
    {
        mTodoTableStructure.createColumn(column, "Acc#", WorklistOrder.AccessionNumber.getValueClass(),
                new OrderPropertyComparableExtractor(WorklistOrder.AccessionNumber), DefaultColumnVisibility.NOT_VISIBLE,
                TernarySortOrder.NOT_SORTED);
    }

    public void createImageCountColumn(GenericTableColumn column, LocalImageCountProvider imageCountProvider)
    {
        // Counts come from imageCountProvider through the extractor and are typed as ImageCount.
        mTodoTableStructure.createColumn(column, "Image Count", ImageCount.class,
                new LocalImageCountExtractor(imageCountProvider), DefaultColumnVisibility.NOT_VISIBLE,
                TernarySortOrder.NOT_SORTED);
    }


    public void createRequestedDateColumn(GenericTableColumn column)
    {
        // The value is the step's RequestedDateTime as picked by OldestDateTimeOrderExtractor, and
        // StudyDateCellRenderer draws it. The trailing argument is passed as null.
        mTodoTableStructure.createColumn(column, "Requested Date", WorklistScheduledProcedureStep.RequestedDateTime
                .getValueClass(), new OldestDateTimeOrderExtractor(WorklistScheduledProcedureStep.RequestedDateTime),
                DefaultColumnVisibility.NOT_VISIBLE, TernarySortOrder.NOT_SORTED, new StudyDateCellRenderer(), null);
    }

    public void createPatientInsuranceTypeColumn(GenericTableColumn column, boolean rwlShowPatientInsuranceTypeEnabled)
    {
        // When the flag is false, no column is created at all, so the structure gets no insurance
        // type column rather than a hidden one.
        if (rwlShowPatientInsuranceTypeEnabled) {
            mTodoTableStructure.createColumn(column, "Patient Insurance Type",
                    WorklistPatient.PatientInsuranceType.getValueClass(),
                    new PatientPropertyComparableExtractor(WorklistPatient.PatientInsuranceType),
                    DefaultColumnVisibility.NOT_VISIBLE, TernarySortOrder.NOT_SORTED);
        }
    }

    public void createImpressionColumn(GenericTableColumn column)
    {
        // ImpressionCellRenderer draws the ImpressionState that the extractor returns.
        mTodoTableStructure.createColumn(column, "Impression", ImpressionState.class, new ImpressionStateExtractor(),
                new ImpressionCellRenderer());
    }

    /**
     * One constant per column kind made by the create methods; the two order state overloads share
     * STATE.
     */
    public enum CommonColumn
    {
        STATE, PRIORITY, ORGANIZATION, ENTERING_ORGANIZATION, SITE_CODE, MODALITY, STUDY_DESCRIPTION, PATIENT_NAME,
        PATIENT_CLASS, PATIENT_LOCATION, ACCESSION_NUMBER, IMAGE_COUNT, PATIENT_ID, READING_GROUP, PATIENT_AGE,
        DATE_OF_BIRTH, REFERRING_DOCTOR, REQUESTED_DATE_TIME, PATIENT_INSURANCE_TYPE, IMPRESSION;
    }
}
