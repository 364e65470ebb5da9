/*
 * Renders StudyMatchCriteria cells for four columns of a ProtocolExplorerTable as panels of
 * labels. getTableCellRendererComponent picks a builder by the column identifier. Each builder
 * reads the table's matching rule type and lays out one GridBagLayout row per clause. Under
 * MatchingRuleType.ALL, each builder also pads with rows standing in for the other criteria
 * groups, so rows in neighbouring columns line up. First match holds study descriptions, second
 * holds procedure codes, third holds USD clauses, and each builder grows the table row to fit its
 * panel.
 */
package MelvaVo;

import DataModels.SearchFramework.Clause;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.Layouts.ParagraphLayout;

import StringUtilities.StringCheck;

import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;
import com.syrobex.viewer.layout.protocol.StudyMatchCriteria;
import com.syrobex.viewer.studyclassifiermatchingrules.MatchingRuleType;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class StudyMatchCriteriaRenderer implements TableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(final JTable table_, final Object value_, final boolean isSelected_, final boolean hasFocus_, final int row_, final int column_) {
		// Identifiers must be GenericTableColumn instances and are matched by reference against
		// the StudyMatchColumns constants; any other column throws IllegalStateException.
		final GenericTableColumn identifier = (GenericTableColumn) table_.getColumnModel().getColumn(column_).getIdentifier();
		if (identifier == StudyMatchColumns.studyDescriptionColumn) {
			return studyDescriptionComponent(table_, value_, isSelected_, row_);
		}
		if (identifier == StudyMatchColumns.matchingRuleColumn) {
			return matchingRuleComponent(table_, value_, isSelected_, row_);
		}
		if (identifier == StudyMatchColumns.procedureCodeColumn) {
			return procedureCodeComponent(table_, value_, isSelected_, row_);
		}
		if (identifier == StudyMatchColumns.usdColumn) {
			return usdComponent(table_, value_, isSelected_, row_);
		}
		throw new IllegalStateException("Renderer not applicable for the column " + identifier);
	}

	/**
	 * Under ALL, with two procedure code clauses, one USD clause and no study description clauses,
	 * the rows read "Procedure Code", "Procedure Code", "USD". The "USD" row gets a 10-pixel top
	 * gap.
	 */
	private Component matchingRuleComponent(final JTable table_, final Object value_, final boolean isSelected_, final int row_) {
		// The cast requires the table to be a ProtocolExplorerTable; any other JTable fails with
		// ClassCastException.
		final MatchingRuleType matchingRuleType = ((ProtocolExplorerTable) table_).getMatchingRuleType();
		final JPanel panel = createPanel(new ParagraphLayout(5, 2, 5, 5, 2, 2), isSelected_, table_);

		final JPanel criteriaPanel = createPanel(new GridBagLayout(), isSelected_, table_);
		GridBagBuilder gridBagBuilder = new GridBagBuilder().setAnchor(GridBagConstraints.NORTHWEST);
		int yIndex = 0;

		final StudyMatchCriteria criteria = (StudyMatchCriteria) value_;
		// The first group gets no top gap; each later group starts with a gap of 10.
		int insetValue = 0;
		if ((matchingRuleType == MatchingRuleType.ALL) || (matchingRuleType == MatchingRuleType.PROCEDURE_CODE)) {
			yIndex = addCountRows(table_, isSelected_, criteriaPanel, gridBagBuilder, yIndex, "Procedure Code", criteria.getSecondMatch().getClauseList().size(), 0);
			insetValue = 10;
		}
		if ((matchingRuleType == MatchingRuleType.ALL) || (matchingRuleType == MatchingRuleType.USD)) {
			yIndex = addCountRows(table_, isSelected_, criteriaPanel, gridBagBuilder, yIndex, "USD", criteria.getThirdMatch().getClauseList().size(), insetValue);
			insetValue = 10;
		}
		if ((matchingRuleType == MatchingRuleType.ALL) || (matchingRuleType == MatchingRuleType.STUDY_DESCRIPTION)) {
			 // Its returned row index is not kept, since no group follows.
			 addCountRows(table_, isSelected_, criteriaPanel, gridBagBuilder, yIndex, "Study Description", criteria.getFirstMatch().getClauseList().size(), insetValue);
		}
		panel.add(criteriaPanel, ParagraphLayout.NEW_LINE);
		// The row height becomes the larger of the table's row height and the panel's preferred
		// height; for example, 16 and 52 give 52.
		table_.setRowHeight(row_, Math.max(table_.getRowHeight(), panel.getPreferredSize().height));

		return panel;
	}

	private Component procedureCodeComponent(final JTable table_, final Object value_, final boolean isSelected_, final int row_) {
		final JPanel panel = createPanel(new ParagraphLayout(5, 2, 5, 5, 2, 2), isSelected_, table_);
		final MatchingRuleType matchingRuleType = ((ProtocolExplorerTable) table_).getMatchingRuleType();
		final JPanel criteriaPanel = createPanel(new GridBagLayout(), isSelected_, table_);
		GridBagBuilder gridBagBuilder = new GridBagBuilder().setAnchor(GridBagConstraints.NORTHWEST);
		int yIndex = 0;

		final StudyMatchCriteria criteria = (StudyMatchCriteria) value_;
		// One label per procedure code clause, with no top inset.
		for (final Clause c : (List<Clause>) criteria.getSecondMatch().getClauseList()) {
			yIndex = addCell(table_, isSelected_, criteriaPanel, gridBagBuilder, 0, yIndex, ClauseFormatter.procedureCodeOf(c), new Insets(0, 0, 0, 0));
		}
		// Under ALL, blank rows stand in for the USD clauses and then the study description
		// clauses, matching the order of the matching-rule column.
		if (matchingRuleType == MatchingRuleType.ALL) {
			yIndex = addCountRows(table_, isSelected_, criteriaPanel, gridBagBuilder, yIndex, " ", criteria.getThirdMatch().getClauseList().size(), 10);
			yIndex = addCountRows(table_, isSelected_, criteriaPanel, gridBagBuilder, yIndex, " ", criteria.getFirstMatch().getClauseList().size(), 10);
		}
		panel.add(criteriaPanel, ParagraphLayout.NEW_LINE);
		table_.setRowHeight(row_, Math.max(table_.getRowHeight(), panel.getPreferredSize().height));

		return panel;
	}

	private Component studyDescriptionComponent(final JTable table_, final Object value_, final boolean isSelected_, final int row_) {
		final JPanel panel = createPanel(new ParagraphLayout(5, 2, 5, 5, 2, 2), isSelected_, table_);
		final MatchingRuleType matchingRuleType = ((ProtocolExplorerTable) table_).getMatchingRuleType();
		final JPanel criteriaPanel = createPanel(new GridBagLayout(), isSelected_, table_);
		GridBagBuilder gridBagBuilder = new GridBagBuilder().setAnchor(GridBagConstraints.NORTHWEST);
		int yIndex = 0;

		final StudyMatchCriteria criteria = (StudyMatchCriteria) value_;
		int insetValue = 0;
		// Procedure code and USD placeholders come first, because study descriptions are the last
		// group. insetValue 10 then puts a gap above the first clause row.
		if (matchingRuleType == MatchingRuleType.ALL) {
			yIndex = addCountRows(table_, isSelected_, criteriaPanel, gridBagBuilder, yIndex, " ", criteria.getSecondMatch().getClauseList().size(), 0);
			yIndex = addCountRows(table_, isSelected_, criteriaPanel, gridBagBuilder, yIndex, " ", criteria.getThirdMatch().getClauseList().size(), 10);
			insetValue = 10;
		}
		for (final Clause c : (List<Clause>) criteria.getFirstMatch().getClauseList()) {
			// Shows the clause's first term: the operator label in column 0 and the quoted value
			// in column 1. Only the second addCell's result advances yIndex, so both labels share
			// one row.
			addCell(table_, isSelected_, criteriaPanel, gridBagBuilder, 0, yIndex, ContainsFilterOperator.labelFor(c.getTerm(0).getOperator()), new Insets(insetValue, 0, 0, 0));
			yIndex = addCell(table_, isSelected_, criteriaPanel, gridBagBuilder, 1, yIndex, "'" + c.getTerm(0).getValue() + "'", new Insets(insetValue, 10, 0, 0));
			// Only the first clause row carries the group gap.
			insetValue = 0;
		}
		panel.add(criteriaPanel, ParagraphLayout.NEW_LINE);
		table_.setRowHeight(row_, Math.max(table_.getRowHeight(), panel.getPreferredSize().height));

		return panel;
	}

	private Component usdComponent(final JTable table_, final Object value_, final boolean isSelected_, final int row_) {
		final JPanel panel = createPanel(new ParagraphLayout(5, 2, 5, 5, 2, 2), isSelected_, table_);
		final MatchingRuleType matchingRuleType = ((ProtocolExplorerTable) table_).getMatchingRuleType();
		final JPanel criteriaPanel = createPanel(new GridBagLayout(), isSelected_, table_);
		GridBagBuilder gridBagBuilder = new GridBagBuilder().setAnchor(GridBagConstraints.NORTHWEST);
		int yIndex = 0;

		final StudyMatchCriteria criteria = (StudyMatchCriteria) value_;
		int insetValue = 0;
		if (matchingRuleType == MatchingRuleType.ALL) {
			yIndex = addCountRows(table_, isSelected_, criteriaPanel, gridBagBuilder, yIndex, " ", criteria.getSecondMatch().getClauseList().size(), 0);
			insetValue = 10;
		}
		for (final Clause c : (List<Clause>) criteria.getThirdMatch().getClauseList()) {
			// A blank body-parts or details text falls back to an "All" text; for example, a
			// clause with no body parts shows "All (Body Part(s))".
			String bodyParts = ClauseFormatter.bodyPartsOf(c);
			if (StringCheck.isStringBlank(bodyParts)) {
				bodyParts = "All (Body Part(s))";
			}
			// Body parts, a "|" separator and details sit in columns 0 to 2 of one row; only the
			// last addCell moves on to the next row.
			addCell(table_, isSelected_, criteriaPanel, gridBagBuilder, 0, yIndex, bodyParts, new Insets(insetValue, 0, 0, 0));
			addCell(table_, isSelected_, criteriaPanel, gridBagBuilder, 1, yIndex, "|", new Insets(insetValue, 5, 0, 0));

			String details = ClauseFormatter.detailsOf(c);
			if (StringCheck.isStringBlank(details)) {
				details = "All (Details)";
			}
			yIndex = addCell(table_, isSelected_, criteriaPanel, gridBagBuilder, 2, yIndex, details, new Insets(insetValue, 5, 0, 0));
			insetValue = 0;
		}
		// Study description placeholders follow the USD rows, as in the matching-rule column.
		if (matchingRuleType == MatchingRuleType.ALL) {
			yIndex = addCountRows(table_, isSelected_, criteriaPanel, gridBagBuilder, yIndex, " ", criteria.getFirstMatch().getClauseList().size(), 10);
		}
		panel.add(criteriaPanel, ParagraphLayout.NEW_LINE);
		table_.setRowHeight(row_, Math.max(table_.getRowHeight(), panel.getPreferredSize().height));

		return panel;
	}

	/**
	 * Adds clauseCount_ rows, each showing label_ in column 0 with only the first using
	 * insetValue_ as its top inset, and returns the next free row. A count of zero adds no rows,
	 * so that group shows no gap.
	 */
	private int addCountRows(final JTable table_, final boolean isSelected_, final JPanel criteriaPanel_, final GridBagBuilder gridBagBuilder_, final int yIndex_, final String label_,
			final int clauseCount_, int insetValue_) {
		int yIndex = yIndex_;
		final int maxBlankRows = clauseCount_;
		String text = label_;
		for (int i = 0; i < maxBlankRows; ++i) {
			yIndex = addCell(table_, isSelected_, criteriaPanel_, gridBagBuilder_, 0, yIndex, text, new Insets(insetValue_, 0, 0, 0));
			insetValue_ = 0;
			text = label_;
		}
		return yIndex;
	}

	/**
	 * Sets location, fill with weightx 1.0, and insets on every call; the NORTHWEST anchor set
	 * when the builder was created carries over. Returns yIndex_ + 1 as the next row.
	 */
	private int addCell(final JTable table_, final boolean isSelected_, final JPanel criteriaPanel_, final GridBagBuilder gridBagBuilder_, final int xIndex_, int yIndex_, final String label_,
			final Insets insets_) {
		criteriaPanel_.add(createLabel(label_, isSelected_, table_), gridBagBuilder_.setLocation(xIndex_, yIndex_++).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0).setInsets(insets_.top, insets_.left,
				insets_.bottom, insets_.right).getConstraints());
		return yIndex_;
	}

	/**
	 * Opaque so that the selection or normal table background is painted behind the labels.
	 */
	private JPanel createPanel(final LayoutManager layoutManager_, final boolean isSelected_, final JTable table_) {
		final JPanel panel = new JPanel(layoutManager_);
		panel.setOpaque(true);
		if (isSelected_) {
			panel.setBackground(table_.getSelectionBackground());
		} else {
			panel.setBackground(table_.getBackground());
		}
		return panel;
	}

	/**
	 * Labels take the table's selection or normal foreground. JLabel is non-opaque by default, so
	 * the panel background shows through.
	 */
	private JLabel createLabel(final String text_, final boolean isSelected_, final JTable table_) {
		final JLabel label = new JLabel(text_);
		if (isSelected_) {
			label.setForeground(table_.getSelectionForeground());
			label.setBackground(table_.getSelectionBackground());
		} else {
			label.setForeground(table_.getForeground());
			label.setBackground(table_.getBackground());
		}
		return label;
	}

}
