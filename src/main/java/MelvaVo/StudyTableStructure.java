package MelvaVo;

import com.syrobex.lib.guiutilities.table.generic.ColumnDefault;
import com.syrobex.lib.guiutilities.table.generic.DefaultColumnVisibility;
import com.syrobex.lib.guiutilities.table.generic.GenericModel;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;
import com.syrobex.lib.guiutilities.table.generic.GenericTableStructure;
import com.syrobex.lib.guiutilities.table.generic.IdentityExtractorFactory;
import com.syrobex.lib.guiutilities.table.generic.Mutator;
import com.syrobex.lib.guiutilities.table.generic.MutatorFactory;
import com.syrobex.lib.guiutilities.table.generic.TernarySortOrder;
import com.syrobex.viewer.layout.protocol.StepOption;
import com.syrobex.viewer.layout.protocol.StudyMatchCriteria;

/**
 * The structure of the study table showing configured studies and their basic details.
 */
public class StudyTableStructure extends GenericTableStructure
{
	/**
	 * One renderer instance is shared by every column built through addColumn and by the Name
	 * column.
	 */
	private final ProtocolTableCellRenderer columnModel;
	
	/**
	 * Create the structure based on the modality that will need to be rendered
	 * 
	 * @param modality	The modality to render for
	 * @param stepChecker	The checker passed to the cell renderer
	 */
	public StudyTableStructure(final NameFormatter modality, final UnsupportedStepChecker stepChecker)
	{
		// Create the renderer shared by the simple columns
		columnModel = new ProtocolTableCellRenderer(stepChecker);
		
		// Active is the only column given a mutator factory and its own check-box renderer. Every
		// other column passes null for the factory.
		createColumn(StudyMatchColumns.activeColumn, "Active", Boolean.class, new IdentityExtractorFactory(new SortKeyExtractor()), new MutatorFactory()
		{
			/**
			 * Create the mutator for the given model
			 * 
			 * @param row		The row of the element to mutate
			 * @return	The new instance of BooleanColumnMutator
			 */
			public BooleanColumnMutator createBooleanMutator(final ResultRowModel row)
			{
				// Each mutator wraps the row it was created for, with null as the second argument.
				return new BooleanColumnMutator(row, null);
			}
			
			/**
			 * Create the mutator for the given element.
			 * 
			 * @return the element's mutator.
			 */
			@Override
			public Mutator create(final GenericModel element)
			{
				return createBooleanMutator((ResultRowModel) element);
			}
		}, new CheckBoxCellRenderer(), null, new ColumnDefault(DefaultColumnVisibility.VISIBLE, TernarySortOrder.NOT_SORTED, null), null);
		
		addColumn(StudyMatchColumns.publicColumn, "Public", Boolean.class, new RowValueExtractor());
		// Name is the only column sorted by default, ascending first. All other columns start
		// unsorted.
		createColumn(StudyMatchColumns.nameColumn, "Name", String.class, new IdentityExtractorFactory(new TitleValueExtractor()), null, columnModel, null, new ColumnDefault(
				DefaultColumnVisibility.VISIBLE,
				TernarySortOrder.FIRST_ASCENDING, null), null);
		// Columns are created in this order, so for MG_GROUP the CAD and Quadrant columns sit
		// between Name and Description. Each is a Boolean based on one StepOption.
		if (modality == NameFormatter.MG)
		{
			addColumn(StudyMatchColumns.cadColumn, "CAD", Boolean.class, new StepOptionMatcher(StepOption.MAMMOGRAPHY_CAD));
			addColumn(StudyMatchColumns.quadrantColumn, "Quadrant", Boolean.class, new StepOptionMatcher(StepOption.QUARTER_MAGNIFICATION));
		}
		
		addColumn(StudyMatchColumns.descriptionColumn, "Description", String.class, new StudyLabelExtractor());
		
		// All following columns only exist for non-mammo type study layouts
		if (modality == NameFormatter.MG)
		{
			// For MG_GROUP the table ends after Description.
			return;
		}
		
		// These four columns use the same StudyMatchCriteria extractor and differ only in their
		// column id. Each gets its own renderer instance.
		createColumn(StudyMatchColumns.matchingRuleColumn, "Matching Rule", StudyMatchCriteria.class, new IdentityExtractorFactory(new StudyMatchCriteriaExtractor()), null,
				new StudyMatchCriteriaRenderer(), null, new ColumnDefault(DefaultColumnVisibility.VISIBLE, TernarySortOrder.NOT_SORTED, null), null);
		createColumn(StudyMatchColumns.usdColumn, "Uniform Study Descriptor", StudyMatchCriteria.class, new IdentityExtractorFactory(new StudyMatchCriteriaExtractor()), null,
				new StudyMatchCriteriaRenderer(), null, new ColumnDefault(DefaultColumnVisibility.VISIBLE, TernarySortOrder.NOT_SORTED, null), null);
		createColumn(StudyMatchColumns.procedureCodeColumn, "Procedure Code", StudyMatchCriteria.class, new IdentityExtractorFactory(new StudyMatchCriteriaExtractor()), null,
				new StudyMatchCriteriaRenderer(), null, new ColumnDefault(DefaultColumnVisibility.VISIBLE, TernarySortOrder.NOT_SORTED, null), null);
		createColumn(StudyMatchColumns.studyDescriptionColumn, "Study Description", StudyMatchCriteria.class, new IdentityExtractorFactory(new StudyMatchCriteriaExtractor()), null,
				new StudyMatchCriteriaRenderer(), null, new ColumnDefault(DefaultColumnVisibility.VISIBLE, TernarySortOrder.NOT_SORTED, null), null);
	}
	
	/**
	 * Create a new column for the specified column type
	 * 
	 * @param column		The column identifer to store the data under
	 * @param name			The name of the column
	 * @param type			The type of the column
	 * @param getter		The extractor providing the column value
	 */
	private void addColumn(final GenericTableColumn column, final String name, final Class type, final ComparableValueExtractor getter)
	{
		// Every column made here is visible, unsorted, has no mutator factory and uses the shared
		// renderer.
		createColumn(column, name, type, new IdentityExtractorFactory(getter), null, columnModel, null, new ColumnDefault(DefaultColumnVisibility.VISIBLE, TernarySortOrder.NOT_SORTED, null),
				null);
	}
}
//StudyTableStructure.java
