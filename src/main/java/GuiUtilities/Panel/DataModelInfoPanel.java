package GuiUtilities.Panel;

import GuiUtilities.LookAndFeel.Theme.ThemeUtils;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.ModelProperty;

import java.awt.Color;
import java.awt.Insets;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A general component to display data model information.
 * A description and value pair is displayed for each property.  Multiline properties
 * with a non-empty value are displayed as HTML in a scrollable editor pane spanning
 * the full row.
 */
public class DataModelInfoPanel extends JPanel 
{
	//////////////////////////////////////////////////////////////////////////
	// MEMBERS
	//////////////////////////////////////////////////////////////////////////

	/** Data model to display. */
	private final DataModel mModel;

	/** Properties used */
	private final Collection mProperties;

	/** Multiline properties to treat differently */
	private final Collection mMultilineProperties;

	/** Evaluator responsible for determining which value to display */
	private final DataModelInfoPanelPropertyEvaluator mPropertyEvaluator;

	//////////////////////////////////////////////////////////////////////////
	// PUBLIC METHODS
	/////////////////////////////////////////////////////////////////////////

	/**
	 * Creates the panel and builds its GUI.
	 * @param model Data model to display
	 * @param properties Properties to show
	 * @param multilineProperties Properties that are multiline text
	 * @param propertyEvaluator Identifies value for given property
	 */
	public DataModelInfoPanel(DataModel model, Collection properties, Collection multilineProperties, 
			DataModelInfoPanelPropertyEvaluator propertyEvaluator) {
		mModel = model;
		mProperties = properties;
		mMultilineProperties = multilineProperties;
		mPropertyEvaluator = propertyEvaluator;
		initGui();
	}
	
	//////////////////////////////////////////////////////////////////////////
	// HELPER METHODS
	//////////////////////////////////////////////////////////////////////////

	/**
	 * Create initial GUI.
	 */
	private void initGui() {
		// The bottom inset of 10 spaces out the rows.
		final InfoPanelBuilder panelBuilder = new InfoPanelBuilder(this, new Insets(2, 4, 10, 0));
		//	Iterate through properties
		for (Iterator iterator = mProperties.iterator(); iterator.hasNext();) {
			final ModelProperty property = (ModelProperty)iterator.next();
			//	Get value
			final Object value = mPropertyEvaluator.getValue(mModel, property);
			final String valueText = InfoPanelBuilder.valueToText(value);
			// Only multiline properties with non-empty text get the full-row HTML pane. Empty ones
			// fall back to a plain text area.
			final boolean largeField = mMultilineProperties.contains(property) && valueText.length() > 0;
			//	Add value to panel
			panelBuilder.addLabel(property.getDescription(), true);
			panelBuilder.addValue(value, new InfoPanelBuilderTextComponentFactory() {
				public JComponent createComponent(Object value) {
					if (largeField) {
						// The text is parsed as HTML, so plain text containing markup characters
						// will render as markup.
						JEditorPane editorPane = new JEditorPane("text/html", valueText);
						// Makes the pane honor the foreground color and font set below instead of
						// the HTML defaults.
						editorPane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
						editorPane.setForeground(ThemeUtils.getThemeColor("Info.Enable.Font.Color", Color.BLUE));
						editorPane.setEditable(false);
						JScrollPane sp = new JScrollPane(editorPane);
						//	Size the scroll pane to the editor's preferred size
						sp.setMinimumSize(editorPane.getPreferredSize());
						sp.setPreferredSize(editorPane.getPreferredSize());
						return sp;
					}
					return InfoPanelBuilder.createTextArea(valueText, true);
				}
			}, largeField);
		}
		//	Fill remaining space
		panelBuilder.addFiller();
	}
}
