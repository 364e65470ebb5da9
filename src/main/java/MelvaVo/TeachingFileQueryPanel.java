package MelvaVo;

import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.SearchModelProperty;
import DataModels.SearchFramework.Term;

import GuiUtilities.Util.QueryPanel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The query form of a teaching file search: one row a searchable property (an operator the server
 * offers for the property's type, and a value), a training mode box and the search button. A
 * search matches the rows that have a value, all of them.
 */
public class TeachingFileQueryPanel extends QueryPanel
{
	private final List properties = new ArrayList();
	private final List operators = new ArrayList();
	private final List values = new ArrayList();
	private final JCheckBox trainingMode = new JCheckBox("Training mode");
	private final JButton searchButton = new JButton("Search");

	/**
	 * typeOperators maps a property type to its Operator[]; queryFields, when given, names the
	 * properties the server can search.
	 */
	public TeachingFileQueryPanel(TeachingFileSearchPane searchPane, String title, SearchModelProperty[] searchProperties,
			SearchModelProperty[] resultProperties, Map typeOperators, String[] queryFields, boolean protocol2Supported)
	{
		JPanel rows = new JPanel(new GridLayout(0, 3, 5, 5));
		for (int i = 0; i < searchProperties.length; i++)
		{
			SearchModelProperty property = searchProperties[i];
			Operator[] allowed = (Operator[]) typeOperators.get(property.getType());
			// A property is skipped when its type has no operators, or when the server's query
			// fields don't name it. The three lists therefore stay in step, index for index, with
			// the rows shown.
			if (allowed == null || allowed.length == 0 || (queryFields != null && !Arrays.asList(queryFields).contains(property.getName())))
			{
				continue;
			}
			JComboBox operator = new JComboBox(allowed);
			JTextField value = new JTextField(20);
			// Pressing Enter in a value field searches, just like the button.
			value.addActionListener(createSearchListener());
			properties.add(property);
			operators.add(operator);
			values.add(value);
			rows.add(new JLabel(property.getDescription()));
			rows.add(operator);
			rows.add(value);
		}
		searchButton.addActionListener(createSearchListener());
		JPanel buttons = new JPanel();
		buttons.add(trainingMode);
		buttons.add(searchButton);
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder(title));
		add(rows, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
	}

	private ActionListener createSearchListener()
	{
		return new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Each search builds its terms from the fields' text at that moment.
				fireSearchEvent(MatchValidator.buildMatch(buildTerms()));
			}
		};
	}

	private Term[] buildTerms()
	{
		List terms = new ArrayList();
		for (int i = 0; i < properties.size(); i++)
		{
			String value = ((JTextField) values.get(i)).getText().trim();
			// A blank row adds no term. With every row blank, the term array is empty.
			if (value.length() > 0)
			{
				terms.add(new Term(((SearchModelProperty) properties.get(i)).getName(),
						(Operator) ((JComboBox) operators.get(i)).getSelectedItem(), value));
			}
		}
		return (Term[]) terms.toArray(new Term[terms.size()]);
	}

	/** Whether the user asked for training mode (TeachingFileSearchPane loads cases for it). */
	public boolean isTrainingMode()
	{
		return trainingMode.isSelected();
	}

	public JButton getSearchButton()
	{
		return searchButton;
	}

	@Override
	public void reset()
	{
		// Only the values are cleared. The operator choices and the training mode box keep their
		// state.
		for (int i = 0; i < values.size(); i++)
		{
			((JTextField) values.get(i)).setText("");
		}
	}
}
