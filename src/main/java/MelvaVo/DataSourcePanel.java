/*
 * A Swing panel that shows the data sources of a ProfileDataSource in a checkable, scrollable
 * table and reads back which ones are checked. The constructor builds the table from the model,
 * sizes the panel to about ten rows, and checks the model's templates. refresh() checks them again
 * from the same model. Reads and writes of check state go to the table.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import org.apache.commons.collections.Transformer;

public class DataSourcePanel extends JPanel {
	private DataSourceTable table;
	private JScrollPane scrollPane;
	private ProfileDataSource sourceModel;
	private static final int MAX_WIDTH = 235;
	private static final int ROW_SPACING = 10;

	public DataSourcePanel(final ProfileDataSource model) {
		super();
		this.table = new DataSourceTable(model);
		(this.scrollPane = new JScrollPane(this.table)).setBorder(new EmptyBorder(0, 0, 0, 0));
		this.setLayout(new CardLayout());
		this.add(this.scrollPane, "scrollpane");
		this.setBorder(new WarningTitledBorder("Data Sources", this.table, this));
		this.setPreferredSize(this.computePreferredSize());
		this.setSelectedSources(model.getTemplates());
		this.sourceModel = model;
	}

	/**
	 * Sets each table row's check to whether its locator is in ids, so rows not in ids are
	 * unchecked. A null list leaves every check as it was.
	 */
	public void setSelectedSources(final List ids) {
		if (ids == null) {
			return;
		}
		for (final SeriesLocator locator : (List<SeriesLocator>) this.table.getDataSources()) {
			this.setSourceChecked(ids.contains(locator), locator);
		}
	}

	/**
	 * Uses the model stored by the constructor, so it reflects whatever the model's templates are
	 * now.
	 */
	public void refresh() {
		this.setSelectedSources(this.sourceModel.getTemplates());
	}

	public List getSelectedDataSources() {
		return this.table.getSelectedDataSources();
	}

	public List getCheckedSources() {
		return this.table.getSelectionSummaries();
	}

	/**
	 * Casts each selection summary to ViewerKey and maps it to its image set, keeping the order of
	 * getCheckedSources().
	 */
	public List getSourceNames() {
		return CollectionUtilities.collect(this.getCheckedSources(), new Transformer() {
			@Override
			public Object transform(final Object input) {
				return ((ViewerKey) input).getImageSet();
			}
		});
	}

	public void setSourceChecked(final boolean selected, final SeriesLocator locator) {
		this.table.setSelected(selected, locator);
	}

	/**
	 * Unchecking all also clears every table filter; checking all leaves filters in place.
	 */
	public void setAllChecked(final boolean check) {
		this.table.setAllSelected(check);
		if (!check) {
			this.table.resetAllFilters();
		}
	}

	/**
	 * Height is the height of row 0 times ten, or zero when the table is empty. Width is the width
	 * of column 0, capped at 235. For example, a 300-pixel column and 18-pixel rows give 235 by
	 * 180.
	 */
	private Dimension computePreferredSize() {
		final int rowHeight = (this.table.getRowCount() == 0) ? 0 : this.table.calculateRowHeight(0, 0);
		int width = this.table.calculateColumnWidth(0, 0);
		if (width > 235) {
			width = 235;
		}
		return new Dimension(width, rowHeight * 10);
	}
}
