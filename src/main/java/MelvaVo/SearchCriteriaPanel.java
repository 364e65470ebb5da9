/*
 * Shows one attribute/operator/value row per SearchCriterionDefinition, in list order, and reads
 * or writes those rows. Row i belongs to criteria index i, because both come from the same list in
 * the constructor, and every accessor relies on that alignment. Values are matched to criteria by
 * attribute identity.
 */
package MelvaVo;

import DataModels.SearchFramework.Operator;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.Util.AbstractCriteriaPanel;
import GuiUtilities.Util.AttributeOperatorValueGui;
import GuiUtilities.Util.AttributeOperatorValuePanel;
import GuiUtilities.Util.RowValue;
import GuiUtilities.Util.SearchCriterionDefinition;

import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;

public class SearchCriteriaPanel extends AbstractCriteriaPanel
{
	private List criteria;
	private AttributeOperatorValuePanel panel;

	public SearchCriteriaPanel (List criteria)
	{
		// The list is copied and frozen so later changes to the caller's list cannot break the
		// row-to-criterion alignment.
		this.criteria = Collections.unmodifiableList (new ArrayList (criteria));
		buildRows();
	}
	
	private void buildRows() 
	{
		panel = new AttributeOperatorValuePanel();
		for (Iterator iterator = criteria.iterator(); iterator.hasNext();) {
			SearchCriterionDefinition criterion = (SearchCriterionDefinition)iterator.next();

			AttributeOperatorValueGui gui = AttributeOperatorValueGui.createInstance (criterion.getAttributeLabel(), criterion.getOperatorList(), 10);
			panel.addRow (gui);
		}
		
		this.setLayout (new GridBagLayout());
		GridBagBuilder gb = new GridBagBuilder().setFill (2, 1.0, 0.0);
		this.add (panel, gb.setLocation (0, 0).getConstraints());
		// Glue below the rows takes any spare space, so the rows stay at the top.
		this.add (Box.createGlue(), gb.setLocation (0, 1).setFill (1, 1.0, 1.0).getConstraints());
	}

	public void setValueFor (Object attribute, String value) 
	{
		int rowCount = panel.getNumberOfRows();
		for (int i = 0; i < rowCount; i++) {
			// Compares with ==, so only the same attribute object matches. Every matching row is
			// set, and an unknown attribute changes nothing.
			if (attribute == ((SearchCriterionDefinition)criteria.get (i)).getAttribute()) {
				panel.get (i).setValueFieldValue (value);
			}
		}
	}

	public String getValueFor (Object attribute) 
	{
		int rowCount = panel.getNumberOfRows();
		for (int i = 0; i < rowCount; i++) {
			// The first matching row wins; an empty string is returned when none matches.
			if (attribute == ((SearchCriterionDefinition)criteria.get (i)).getAttribute()) {
				return panel.get (i).getValue();
			}
		}
		return "";
	}
	
	public RowValue[] getRows()
	{
		RowValue[] rows = new RowValue[panel.getNumberOfRows()];
		for (int i = 0; i < rows.length; i++) {
			AttributeOperatorValueGui attributeOperatorValueGui = panel.get (i);
			rows[i] = new RowValue (
				((SearchCriterionDefinition) criteria.get (i)).getAttribute(),
				attributeOperatorValueGui.getOperatorValue(),
				attributeOperatorValueGui.getValue());
		}
		return rows;
	}
	
	public void applyOperators (List operators)
	{
		// Stops at the shorter of the operator list and the panel's component count. Each row
		// keeps its attribute and value and takes the new operator.
		for (int i = 0; i < operators.size() && i < panel.getComponentCount(); i++) {
			Operator operator = (Operator)operators.get (i);
		
			AttributeOperatorValueGui attributeOperatorValueGui = panel.get (i);
			AttributeOperatorValueGui ui = panel.get (i);
			panel.get (i).updateGui (ui.getAttributeValue(), operator, attributeOperatorValueGui.getValue());
		}
	}
	
	public void reset() 
	{
		// Clears every value and restores the label while keeping the chosen operator, then
		// focuses the first row's value field.
		for (int i = 0; i < panel.getNumberOfRows(); i++) {
			AttributeOperatorValueGui ui = panel.get (i);
			ui.updateGui (((SearchCriterionDefinition) criteria.get (i)).getAttributeLabel(), ui.getOperatorValue(),	"");
		}
		if (panel.getNumberOfRows() > 0) {
			AttributeOperatorValueGui ui = panel.get (0);
			ui.getValueComponent().requestFocusInWindow();
		}
	}
	public void setRows (List rowValues)
	{
		// Rows whose attribute matches no criterion are skipped by setValueFor without any error.
		for (Iterator iterator = rowValues.iterator(); iterator.hasNext();) {
			RowValue row = (RowValue)iterator.next();
			setValueFor (row.getAttribute(), row.getValue());
		}
	}

	public List getCriteria(){
		// Returns a mutable copy; changing it does not affect the panel.
		return new ArrayList(criteria);
	}
}
