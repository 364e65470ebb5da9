/*
 * Defines the columns and row highlighting of the to-transcribe worklist table on top of
 * GenericTableStructure. The constructor first registers the columns in configureColumns, each
 * pairing a ToTranscribeColumn key with a header, value class, extractor and, where given, a
 * renderer, default visibility and sort, and tooltip. Every createColumn overload ends in the
 * ColumnBuilder one, which rejects a builder without an extractor factory before handing its parts
 * to the superclass. Highlighters are built afterwards because the priority highlighters look up
 * the Priority column's index. The site configuration's priority key map feeds both the Priority
 * column's extractor and the priority colour strategy, and the tracker feeds both the Local State
 * column and the non-dictatable highlighter.
 */
package com.syrobex.twl.table;

import static DataStructures.CollectionUtilities.finalList;
import static DataStructures.CollectionUtilities.finalMap;
import static com.google.common.collect.Sets.newHashSet;
import static com.syrobex.datamodels.transcriptionistworklist.TranscriptionistOrderMetadata.AccessionNumber;
import static com.syrobex.datamodels.transcriptionistworklist.TranscriptionistOrderMetadata.EnteringOrganization;
import static com.syrobex.datamodels.transcriptionistworklist.TranscriptionistOrderMetadata.OrganizationCode;
import static com.syrobex.datamodels.transcriptionistworklist.TranscriptionistOrderMetadata.PatientId;
import static com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem.DictationDate;
import static com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistProcedure.StudyDescription;
import static com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistProcedureStep.CompletionDateTime;
import static com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistProcedureStep.Modality;
import static com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistProcedureStep.ObservationDateTime;
import static com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistProcedureStep.Priority;
import static com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistProcedureStep.RequestedDateTime;
import static com.syrobex.lib.guiutilities.table.generic.DefaultColumnVisibility.NOT_VISIBLE;
import static com.syrobex.lib.guiutilities.table.generic.DefaultColumnVisibility.VISIBLE;
import static com.syrobex.lib.guiutilities.table.generic.TernarySortOrder.NOT_SORTED;
import static com.syrobex.twl.table.ToTranscribeColumn.ACCESSION_NUMBER;
import static com.syrobex.twl.table.ToTranscribeColumn.ACTUAL_OBSERVATION_DATE;
import static com.syrobex.twl.table.ToTranscribeColumn.ADDENDUM;
import static com.syrobex.twl.table.ToTranscribeColumn.COMPLETED_DATE;
import static com.syrobex.twl.table.ToTranscribeColumn.ENTERING_ORGANIZATION;
import static com.syrobex.twl.table.ToTranscribeColumn.LOCAL_STATE;
import static com.syrobex.twl.table.ToTranscribeColumn.LOCK_OWNER;
import static com.syrobex.twl.table.ToTranscribeColumn.LOCK_STATE;
import static com.syrobex.twl.table.ToTranscribeColumn.MODALITY;
import static com.syrobex.twl.table.ToTranscribeColumn.ORGANIZATION;
import static com.syrobex.twl.table.ToTranscribeColumn.PATIENT_AGE;
import static com.syrobex.twl.table.ToTranscribeColumn.PATIENT_CLASS;
import static com.syrobex.twl.table.ToTranscribeColumn.PATIENT_ID;
import static com.syrobex.twl.table.ToTranscribeColumn.PATIENT_LOCATION;
import static com.syrobex.twl.table.ToTranscribeColumn.PATIENT_NAME;
import static com.syrobex.twl.table.ToTranscribeColumn.PRIORITY;
import static com.syrobex.twl.table.ToTranscribeColumn.REFERRING_DOCTOR;
import static com.syrobex.twl.table.ToTranscribeColumn.REPORTED_DATE_TIME;
import static com.syrobex.twl.table.ToTranscribeColumn.REPORTING_DOCTOR;
import static com.syrobex.twl.table.ToTranscribeColumn.REQUESTED_DATE_TIME;
import static com.syrobex.twl.table.ToTranscribeColumn.STATE;
import static com.syrobex.twl.table.ToTranscribeColumn.STUDY_DESCRIPTION;
import static org.jdesktop.swingx.decorator.SortOrder.ASCENDING;

import DateUtilities.DicomAgeString;

import com.syrobex.lib.desktoputilities.table.renderers.StudyDateCellRenderer;
import com.syrobex.lib.desktoputilities.util.DefaultPriorityHighlightColorProvider;
import com.syrobex.lib.desktoputilities.util.PriorityColorStrategy;
import com.syrobex.lib.guiutilities.table.generic.DefaultColumnVisibility;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;
import com.syrobex.lib.guiutilities.table.generic.GenericTableStructure;
import com.syrobex.lib.guiutilities.table.generic.TernarySortOrder;
import com.syrobex.twl.localstate.LocalTranscriptionState;
import com.syrobex.twl.localstate.LocalTranscriptionStateTracker;
import com.syrobex.twl.table.icon.WorkflowTranscriptionStateProducer;
import com.syrobex.twl.table.renderers.AddendumStateRenderer;
import com.syrobex.twl.table.renderers.WorkflowTranscriptionStateRenderer;
import com.syrobex.twl.util.TranscriptionistWorklistSiteConfiguration;
import com.syrobex.twl.util.extractors.AddendumStateExtractor;
import com.syrobex.twl.util.extractors.DictationAuthorExtractor;
import com.syrobex.twl.util.extractors.DictationDateExtractor;
import com.syrobex.twl.util.extractors.HighestPriorityExtractor;
import com.syrobex.twl.util.extractors.LocalStateExtractor;
import com.syrobex.twl.util.extractors.LockOwnerExtractor;
import com.syrobex.twl.util.extractors.LockStateExtractor;
import com.syrobex.twl.util.extractors.MultiAccessionNumbersExtractor;
import com.syrobex.twl.util.extractors.OldestDateTimeOrderExtractor;
import com.syrobex.twl.util.extractors.OrganizationNameExtractor;
import com.syrobex.twl.util.extractors.PatientAgeExtractor;
import com.syrobex.twl.util.extractors.PatientNameExtractor;
import com.syrobex.twl.util.extractors.ReferringDoctorExtractor;
import com.syrobex.twl.util.extractors.ScheduledProcedureStepPropertyOrderExtractor;
import com.syrobex.twl.util.extractors.TranscriptionStateExtractor;
import com.syrobex.twl.util.extractors.TranscriptionistOrderPropertyComparableExtractor;
import com.syrobex.twl.util.extractors.TranscriptionistWorklistItemComparableExtractor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.TableCellRenderer;

import org.jdesktop.swingx.decorator.SortOrder;

public class ToTranscribeTableStructure extends GenericTableStructure {
	/**
	 * Priority highlighters first, then the non-dictatable highlighter; built once in the
	 * constructor and handed out by getHighlighters.
	 */
	private final List mHighlighters;
	/**
	 * Keyed by the index getColumnIndex returns, not by the column itself; filled only through
	 * addPermanentlySortedColumn while the constructor runs, which here adds just the
	 * accession-number column in ascending order.
	 */
	public final Map<Integer, SortOrder> mPermanentlySortedColumns = new HashMap<Integer, SortOrder>();

	public ToTranscribeTableStructure(TranscriptionistWorklistSiteConfiguration siteConfiguration,
			LocalTranscriptionStateTracker tracker, WorkflowTranscriptionStateProducer stateProducer,
			String nonDictatableThreshold) {
		// Columns must be registered before createHighlighters runs, since addPriorityHighlighter
		// asks this structure for the Priority column's index.
		configureColumns(siteConfiguration, tracker, stateProducer);
		mHighlighters = finalList(createHighlighters(this, siteConfiguration, nonDictatableThreshold, tracker));
	}

	public List getHighlighters() {
		return mHighlighters;
	}

	/**
	 * Hands out the public field passed through finalMap rather than the field itself.
	 */
	public Map getPermanentlySortedColumns() {
		return finalMap(mPermanentlySortedColumns);
	}

	@Override
	public Set<GenericTableColumn> getAlwaysVisibleColumns() {
		return newHashSet(STATE, ADDENDUM);
	}

	private void configureColumns(TranscriptionistWorklistSiteConfiguration siteConfiguration,
			LocalTranscriptionStateTracker tracker, WorkflowTranscriptionStateProducer stateProducer) {
		// Neither of these builders sets a column default, unlike the lock and local-state columns
		// below, which are explicitly hidden and unsorted.
		createColumn(new ColumnBuilder(ADDENDUM, " ")
				.setExtractor(new AddendumStateExtractor())
				.setRenderer(new AddendumStateRenderer()));
		createColumn(new ColumnBuilder(STATE, " ")
				.setExtractor(new TranscriptionStateExtractor(stateProducer))
				.setRenderer(new WorkflowTranscriptionStateRenderer()));
		createColumn(new ColumnBuilder(LOCK_STATE, "Lock State")
				.setExtractor(new LockStateExtractor())
				.setColumnDefault(NOT_VISIBLE, NOT_SORTED));
		// Uses the same tracker that the constructor later hands to NonDictatableHighlighter.
		createColumn(LOCAL_STATE, "Local State", LocalTranscriptionState.class,
				new LocalStateExtractor(tracker), NOT_VISIBLE, NOT_SORTED);
		createColumn(new ColumnBuilder(LOCK_OWNER, "Lock Owner")
				.setExtractor(new LockOwnerExtractor())
				.setColumnDefault(NOT_VISIBLE, NOT_SORTED));
		createColumn(PATIENT_NAME, "Patient Name", String.class, new PatientNameExtractor());
		createPatientClassColumn(PATIENT_CLASS);
		createPatientLocationColumn(PATIENT_LOCATION);
		createColumn(new ColumnBuilder(ENTERING_ORGANIZATION, "Entering Organization")
				.setOrderProperty(EnteringOrganization));
		// Modality, Study Description and Accession Number each get their own
		// ToTranscribeMultiItemsTableCellRenderer instance.
		createColumn(MODALITY, "Modality", Modality.getValueClass(),
				new ScheduledProcedureStepPropertyOrderExtractor(Modality), new ToTranscribeMultiItemsTableCellRenderer());
		createColumn(new ColumnBuilder(STUDY_DESCRIPTION, "Study Description")
				.setProcedureProperty(StudyDescription)
				.setRenderer(new ToTranscribeMultiItemsTableCellRenderer()));
		createColumn(REPORTING_DOCTOR, "Dictated By", String.class, new DictationAuthorExtractor());
		createColumn(ACCESSION_NUMBER, "Acc#", AccessionNumber.getValueClass(),
				new MultiAccessionNumbersExtractor(), NOT_VISIBLE, NOT_SORTED, new ToTranscribeMultiItemsTableCellRenderer());
		// Recorded right after the accession-number column is created, so the index lookup refers
		// to a column that has already been registered.
		addPermanentlySortedColumn(ACCESSION_NUMBER, ASCENDING);
		createColumn(PATIENT_ID, "Patient ID", PatientId.getValueClass(),
				new TranscriptionistOrderPropertyComparableExtractor(PatientId), NOT_VISIBLE, NOT_SORTED);
		createPatientAgeColumn(PATIENT_AGE);
		createColumn(REFERRING_DOCTOR, "Referring Physician", String.class, new ReferringDoctorExtractor());
		// The trailing null goes in as the tooltip text through the overload that calls
		// setTooltip.
		createColumn(REPORTED_DATE_TIME, "Dictated Date", DictationDate.getValueClass(),
				new DictationDateExtractor(), VISIBLE, NOT_SORTED, new StudyDateCellRenderer(), null);
		createColumn(ACTUAL_OBSERVATION_DATE, "Observation Date", ObservationDateTime.getValueClass(),
				new OldestDateTimeOrderExtractor(ObservationDateTime), NOT_VISIBLE, NOT_SORTED, new StudyDateCellRenderer(), null);
		// Unlike the other date columns, this builder sets no column default, so visibility and
		// sort are whatever ColumnBuilder gives when none is set.
		createColumn(new ColumnBuilder(COMPLETED_DATE, "Completed Date").setValueClass(CompletionDateTime.getValueClass())
				.setExtractor(new OldestDateTimeOrderExtractor(CompletionDateTime))
				.setRenderer(new StudyDateCellRenderer()));
		createColumn(REQUESTED_DATE_TIME, "Requested Date", RequestedDateTime.getValueClass(),
				new OldestDateTimeOrderExtractor(RequestedDateTime), NOT_VISIBLE, NOT_SORTED, new StudyDateCellRenderer(), null);
		// The same priority key map is handed to PriorityColorStrategy in addPriorityHighlighter,
		// so column values and highlight colours come from one source.
		createColumn(PRIORITY, "Priority", Priority.getValueClass(),
				new HighestPriorityExtractor(siteConfiguration.getPriorityKeyMap()));
		createColumn(ORGANIZATION, "Organization", OrganizationCode.getValueClass(),
				new OrganizationNameExtractor(siteConfiguration.getOrganizationCodeMap()));
	}

	/**
	 * Shortest overload: passes a null renderer on to the five-argument form.
	 */
	private void createColumn(GenericTableColumn column, String columnName, Class valueClass,
			TranscriptionistWorklistItemComparableExtractor extractor) {
		createColumn(column, columnName, valueClass, extractor, null);
	}

	private void createColumn(GenericTableColumn column, String columnName, Class valueClass,
			TranscriptionistWorklistItemComparableExtractor extractor, TableCellRenderer renderer) {
		createColumn(new ColumnBuilder(column, columnName).setValueClass(valueClass)
				.setExtractor(extractor).setRenderer(renderer));
	}

	/**
	 * Passes a null renderer on to the seven-argument form, keeping the given visibility and sort
	 * defaults.
	 */
	private void createColumn(GenericTableColumn column, String columnName, Class valueClass,
			TranscriptionistWorklistItemComparableExtractor extractor, DefaultColumnVisibility columnVisibility,
			TernarySortOrder sortOrder) {
		createColumn(column, columnName, valueClass, extractor, columnVisibility, sortOrder, null);
	}

	private void createColumn(GenericTableColumn column, String columnName, Class valueClass,
			TranscriptionistWorklistItemComparableExtractor extractor, DefaultColumnVisibility columnVisibility,
			TernarySortOrder sortOrder, TableCellRenderer tableCellRenderer) {
		createColumn(new ColumnBuilder(column, columnName).setValueClass(valueClass).setExtractor(extractor)
				.setColumnDefault(columnVisibility, sortOrder).setRenderer(tableCellRenderer));
	}

	/**
	 * The only positional overload that calls setTooltip; the others leave the tooltip unset.
	 */
	private void createColumn(GenericTableColumn column, String columnName, Class valueClass,
			TranscriptionistWorklistItemComparableExtractor extractor, DefaultColumnVisibility columnVisibility,
			TernarySortOrder sortOrder, TableCellRenderer tableCellRenderer, String tooltipText) {
		createColumn(new ColumnBuilder(column, columnName).setValueClass(valueClass)
				.setExtractor(extractor).setColumnDefault(columnVisibility, sortOrder).setRenderer(tableCellRenderer)
				.setTooltip(tooltipText));
	}

	/**
	 * Every other createColumn path ends here, so checkArgument guards all of them before anything
	 * reaches the superclass.
	 */
	private void createColumn(ColumnBuilder columnBuilder) {
		checkArgument(columnBuilder);
		super.createColumn(columnBuilder.getColumn(), columnBuilder.getColumnName(),
				columnBuilder.getValueClass(), columnBuilder.getExtractorFactory(), null,
				columnBuilder.getRenderer(), null, columnBuilder.getColumnDefault(), columnBuilder.getTooltip());
	}

	/**
	 * The key is the column's index at call time; a SortOrder already stored under the same index
	 * is overwritten.
	 */
	private void addPermanentlySortedColumn(GenericTableColumn column, SortOrder order) {
		mPermanentlySortedColumns.put(getColumnIndex(column), order);
	}

	private void createPatientClassColumn(GenericTableColumn column) {
		ColumnBuilder builder = new ColumnBuilder(column, "Patient Class");
		builder.setValueClass(String.class);
		builder.setColumnDefault(NOT_VISIBLE, NOT_SORTED);
	}

	private void createPatientLocationColumn(GenericTableColumn column) {
		ColumnBuilder builder = new ColumnBuilder(column, "Patient Location");
		builder.setValueClass(String.class);
		builder.setColumnDefault(NOT_VISIBLE, NOT_SORTED);
	}

	private void createPatientAgeColumn(GenericTableColumn column) {
		ColumnBuilder builder = new ColumnBuilder(column, "Patient Age");
		// The setters return the builder, so reassigning is equivalent to chaining them; the
		// extractor is attached last, just before the column is registered.
		builder = builder.setValueClass(DicomAgeString.class);
		builder = builder.setColumnDefault(NOT_VISIBLE, NOT_SORTED);
		createColumn(builder.setExtractor(new PatientAgeExtractor()));
	}

	/**
	 * Only the extractor factory is checked; value class, renderer and tooltip may all be null.
	 */
	private static void checkArgument(ColumnBuilder columnBuider) {
		if (columnBuider.getExtractorFactory() == null) {
			throw new IllegalArgumentException("Missing parameter: mExtractorFactory");
		}
	}

	/**
	 * Static, so it takes the structure explicitly; the result puts the priority highlighters
	 * ahead of the non-dictatable one.
	 */
	private static List createHighlighters(ToTranscribeTableStructure tableStructure,
			TranscriptionistWorklistSiteConfiguration siteConfiguration, String nonDictatableThreshold, LocalTranscriptionStateTracker tracker) {
		List highlighters = new ArrayList<>();
		addPriorityHighlighter(tableStructure, siteConfiguration, highlighters, PRIORITY);
		highlighters.add(new NonDictatableHighlighter(nonDictatableThreshold, tracker));
		return highlighters;
	}

	/**
	 * Appends to the caller's list instead of returning one, and takes the column as a parameter,
	 * so it can serve any structure that has a priority column. The colour provider is built from
	 * the site's priority highlight colour maps, the strategy from the values of the priority key
	 * map, and the highlighters are produced for the given column's index.
	 */
	public static void addPriorityHighlighter(ToTranscribeTableStructure tableStructure,
			TranscriptionistWorklistSiteConfiguration siteConfiguration, List highlighters, GenericTableColumn priorityColumn) {
		DefaultPriorityHighlightColorProvider provider = new DefaultPriorityHighlightColorProvider(siteConfiguration.getPriorityHighlightColorMaps());
		PriorityColorStrategy strategy = new PriorityColorStrategy(siteConfiguration.getPriorityKeyMap().values(), provider);
		highlighters.addAll(strategy.createHighlighters(tableStructure.getColumnIndex(priorityColumn)));
	}
}
