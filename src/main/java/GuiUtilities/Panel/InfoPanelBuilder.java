package GuiUtilities.Panel;

import GuiUtilities.LookAndFeel.Theme.ThemeUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

/**
 * Builds information text including labels and values.  This class will
 * lay out text values.
 */
public class InfoPanelBuilder
{
	//////////////////////////////////////////////////////////////////////////
	// MEMBERS
	//////////////////////////////////////////////////////////////////////////

	public static final InfoPanelBuilderTextComponentFactory DEFAULT_TEXT_AREA_FACTORY = new InfoPanelBuilderTextComponentFactory() 
	{
		// Default values do not wrap at word boundaries, but lines still wrap.
		private final boolean mWrapWords = false;
		
		public JComponent createComponent(Object o) {
			return createTextArea(o, mWrapWords);
		}
	};
	
	/** Default component insets. */
	private static final Insets COMPONENT_INSETS = new Insets(2, 4, 2, 0);
	
	/** Empty border */
	private static final Border EMPTY_BORDER = new EmptyBorder(0, 0, 0, 0);
	
	/** Panel being built. */
	private final JPanel mPanel;
	
	/** Main insets for the component. */
	private final Insets mInsets;
	
	/** Grid y index position. */
	private int mGridY = 0;

	//////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS
	//////////////////////////////////////////////////////////////////////////

	/**
	 * Creates an InfoPanelBuilder operating on the specified component with the
	 * specified insets.
	 */
	public InfoPanelBuilder(JPanel panel, Insets insets) {
		mPanel = panel;
		mInsets = insets;
		// The builder replaces the panel's layout, so anything already added is laid out by
		// GridBag with no constraints.
		panel.setLayout(new GridBagLayout());
	}
	
	/**
	 * Creates an InfoPanelBuilder operating on the specified component.
	 */
	public InfoPanelBuilder(JPanel panel) {
		this(panel, COMPONENT_INSETS);
	}
	
	//////////////////////////////////////////////////////////////////////////
	// PUBLIC METHODS
	//////////////////////////////////////////////////////////////////////////
	
	/**
	 * Adds a labeled separator to the panel.
	 */
	public void addSeparator(JLabel label) {
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		// The separator takes a whole row, so the row counter moves forward.
		constraints.gridy = mGridY ++;
		constraints.gridwidth = 2;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		mPanel.add(getLabeledSeparator(label), constraints);
	}
	
	/**
	 * Creates a panel containing a label and a line separator to the right.
	 */
	private JPanel getLabeledSeparator(JLabel label) {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.insets = mInsets;
		panel.add(label, constraints);
		constraints.gridx = 1;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		panel.add(new JSeparator(SwingConstants.HORIZONTAL), constraints);
		return panel;
	}
	
	/**
	 * Adds a line to this panel.
	 */
	public void addLine(String key, Object value) {
		//	Add label
		addLabel(key, false);
		//	Add value
		addValue(value);
	}
	
	/**
	 * Adds a label to the panel builder.
	 */
	public void addLabel(String label, boolean fullRow) {
		//	Create label
		JLabel jlabel = new JLabel(label + ":");
		//	Create grid constraint
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		// The row is not advanced here, because the matching addValue moves mGridY. Calling
		// addLabel twice in a row stacks both labels in the same cell.
		constraints.gridy = mGridY;
		constraints.anchor = fullRow ? GridBagConstraints.NORTHWEST : GridBagConstraints.NORTHEAST;
		constraints.insets = mInsets;
	
		//	Add label to panel
		mPanel.add(jlabel, constraints);
	}
	
	/**
	 * Adds a value to the panel builder.
	 */
	public void addValue(Object value) {
		//	Add value
		addValue(value, DEFAULT_TEXT_AREA_FACTORY, false);
	}

	/**
	 * Adds a value to this container.
	 */
	public void addValue(Object value, InfoPanelBuilderTextComponentFactory componentFactory, boolean fullRow) {
		//	Create component
		JComponent valueComponent = componentFactory.createComponent(value);

		//	Create grid constraints
		GridBagConstraints constraints = new GridBagConstraints();
		// A full-row value moves to the next row, leaving the label alone above it. Otherwise it
		// sits in column 1 beside the label.
		constraints.gridx = fullRow ? 0 : 1;
		constraints.gridwidth = fullRow ? 2 : 1;
		//	If at new row, add another line
		if (fullRow)
			mGridY++;
		constraints.gridy = mGridY++;
		constraints.weightx = 1;
		//	Set weight based on preferred number of rows of component
		double weight = 0;
		if (valueComponent instanceof JScrollPane) {
			// The weight is based on the uncapped height. For example, 150 pixels divided by 15
			// gives a weight of 10, so taller content gets more of the extra vertical space.
			weight = (valueComponent.getPreferredSize().getHeight()) / 15;
			//	Cap the preferred and minimum height at 30 pixels
			int preferredHeight = Math.min(valueComponent.getPreferredSize().height, 30);
			Dimension dim = new Dimension(0, preferredHeight);
			valueComponent.setPreferredSize(dim);
			valueComponent.setMinimumSize(dim);
		}
		constraints.weighty = weight;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = mInsets;
		
		//	Add text area
		mPanel.add(valueComponent, constraints);
	}
	
	/**
	 * Adds a filler to the container to occupy remaining dead space.
	 */
	public void addFiller() {
		//	Add filler to container to eat up space if too much
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridy = mGridY++;
		// The glue absorbs leftover height, so the rows stay packed at the top. Without weighted
		// scroll panes, all the extra space goes to it.
		constraints.weighty = 1;
		mPanel.add(Box.createVerticalGlue(), constraints);

	}
	
	//	Creates a read-only, transparent text area with line wrapping
	public static JTextComponent createTextArea(Object value, boolean wrapWords) {
		//	Create default text area using supplied text
		JTextArea textField = new JTextArea(valueToText(value)) {
			/**
			 * @see javax.swing.JComponent#updateUI()
			 */
			public void updateUI() {
				super.updateUI();
				// The color is reapplied after super.updateUI, so a theme change does not reset it
				// to the default text color.
				setForeground(ThemeUtils.getThemeColor("Info.Enable.Font.Color", Color.BLUE));
			}			
		};
		
		textField.setWrapStyleWord(wrapWords);
		textField.setLineWrap(true);
		// Not opaque, so the panel background shows through and the value reads like a label.
		textField.setOpaque(false);
		textField.setEditable(false);
		textField.setBorder(EMPTY_BORDER);
		return textField;
	}
	
	/**
	 * Converts value to text.
	 */
	public static String valueToText(Object value) {
		// Null becomes an empty string, so callers can test the length safely.
		return value == null ? "" : value.toString();
	}
	
}
