/*
 * Builds a patient search panel that switches among three criteria panels (basic, advanced and a
 * row-based builder), with modality check boxes, a date range picker, Reset and Search buttons,
 * and a data source selector. The constructor must fill panels before showPanel runs, because
 * showPanel and getCurrentPanel index into it with selectedIndex. On Search, buildClause joins the
 * shown panel's terms, an expanded modality term and a StudyDate range into one Clause, and
 * fireSearchEvent sends it out as a Match. Operators for a few attributes come from the control
 * file section SECTION_NAME, falling back to BEGINS.
 */
package MelvaVo;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import DataStructures.CollectionUtilities;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.Layouts.GridLayoutPlus;
import GuiUtilities.LookAndFeel.Theme.SyrobexTheme;
import GuiUtilities.LookAndFeel.Theme.ThemeUtils;
import GuiUtilities.Util.AbstractCriteriaPanel;
import GuiUtilities.Util.CheckBoxGroupPanel;
import GuiUtilities.Util.GuiUtilities;
import GuiUtilities.Util.LabelValuePair;
import GuiUtilities.Util.RowValue;
import GuiUtilities.Util.SearchCriteriaPanelBuilder;
import GuiUtilities.Util.SearchCriterionDefinition;
import GuiUtilities.Util.SearchDatePicker;

import StringUtilities.StringCheck;
import StringUtilities.StringJoin;

import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.lib.controlfile.ControlFile;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.patientsearch.lib.PatientNameTreatment;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;

public class PatientSearchPanel extends AbstractSearchPanel
{
    private static final String                              SECTION_NAME        = "MelvaVoPatientSearch";
    /**
     * This maps a DicomAttribute to the control file key that names its search operator. It is
     * filled by the static block near the end and read only by getOperatorFor.
     */
    private static Map                                operatorKeys             = new HashMap();
    private static final int                                 PANEL_SPACING       = 5;
    /**
     * These are the operators that CRITERIA_TRANSFORMER offers for every attribute in the advanced
     * and row-based panels.
     */
    private static final Operator[]                          SEARCH_OPERATORS    = new Operator[] {
        Operator.BEGINS, Operator.CONTAINSALL, Operator.EQUALS
    };
    private JButton                                         searchButton;
    private CheckBoxGroupPanel                               checkBoxPanel;
    private SearchDatePicker                                 datePicker;
    private SearchPreferences                                   searchModel;
    private JButton                                         resetButton;
    private DataSourcePanel                                  dataSourcePanel;
    private SearchAttribute[]                         criteriaDefinitions;
    /**
     * This is the position in panels of the panel being shown: 0 basic, 1 advanced, 2 row-based.
     */
    private int                                selectedIndex;
    private final JPanel                                    criteriaContainer;
    private final JButton                                   toggleButton;
    private List                                        panels;
    private SearchModeSetting                                 modeHandler;
    private ControlFile                             controlFile;
    private final PatientNameTreatment                       nameTreatment;

/**
 * Constructor for PatientSearchPanel 
 */
public PatientSearchPanel(SearchAttribute[] criteriaDefinitions, ProtocolRepository repository, LabelValuePair[] checkboxes, ProfileDataSource dataSourcePanel)
{
    PatientSearchSettings patientSearchPanelUpdates = repository
        .getPatientSearchSettings();
    modeHandler = patientSearchPanelUpdates.getSearchModeSetting();
    nameTreatment = patientSearchPanelUpdates.getConfiguration().getPatientNameTreatment();
    // Any saved mode other than exactly "Basic" opens the advanced panel (index 1). The row-based
    // panel is never the starting one.
    int initialIndex = "Basic".equals(modeHandler.getMode()) ? 0 : 1;
    controlFile = repository.getControlFile();
	this.criteriaDefinitions = criteriaDefinitions;
	searchModel = repository.getSearchPreferences();
	this.setLayout(new GridBagLayout());
    toggleButton = createToggleButton();
    this.add(toggleButton, new GridBagBuilder().setInsets(PANEL_SPACING,
        0, 0, 0).setLocation(0, 0).setAnchor(GridBagConstraints.EAST)
        .getConstraints());
    // Overriding updateUI rebuilds the titled border from the current theme colours each time the
    // look and feel changes.
    criteriaContainer = new JPanel(new GridBagLayout())
    {

        public void updateUI()
        {
            super.updateUI();
            this.setBorder(GuiUtilities.getTitledBorder("Search",
                SyrobexTheme.getGroupBorderHighlightColor(),
                SyrobexTheme.getGroupBorderShadowColor(), PANEL_SPACING));
        }
    };
    add(criteriaContainer, new GridBagBuilder().setLocation(0, 1)
        .setFill(GridBagConstraints.BOTH, 1.0, 1.0).getConstraints());
    int column = 0;
    GridBagBuilder gridbag = new GridBagBuilder().setFill(
        GridBagConstraints.BOTH, 1.0, 0.0).setSize(1, 2).setInsets(0,
        PANEL_SPACING, PANEL_SPACING, PANEL_SPACING);
    // The row-based panel starts from the rows saved in the search preferences. Edits are written
    // back through updateAttributes.
    List searchRows = searchModel.getSearchRows();
    List criteriaPanels = new ArrayList();
    criteriaPanels.add(createBasicCriteriaPanel());
    criteriaPanels.add(createAdvancedCriteriaPanel());
    criteriaPanels.add(createSearchCriteriaPanel(searchRows));
    // The order here is relied on: showPanel, the Ctrl+0 action and the toggle treat positions 0,
    // 1 and 2 as basic, advanced and row-based.
    panels = Collections.unmodifiableList(criteriaPanels);
    // This call has to come after panels is assigned. It also puts the shown panel at grid column
    // 0 and records the mode in modeHandler.
    showPanel(initialIndex);
    // Column layout: the criteria panel sits at 0 and column becomes 1 here. The pre-increments
    // then place the check boxes at 2 and the date picker at 3. The buttons go at column 2 on row
    // 1, spanning two columns, and the data source selector goes at 4. Column 1 stays empty.
    ++column;
    gridbag = gridbag.setFill(GridBagConstraints.NONE, 0.0, 0.0);
    checkBoxPanel = createCheckBoxPanel(checkboxes);
    criteriaContainer.add(checkBoxPanel, gridbag.setLocation(++column,
        0).setAnchor(GridBagConstraints.NORTH).getConstraints());
    gridbag = gridbag.setSize(1, 1);
    datePicker = createDatePicker();
    criteriaContainer.add(datePicker,
        gridbag.setLocation(++column, 0).getConstraints());
    criteriaContainer.add(createButtonPanel(), gridbag.setFill(
        GridBagConstraints.NONE, 0.0, 0.0).setLocation(column - 1, 1)
        .setInsets(0, 0, PANEL_SPACING, PANEL_SPACING).setAnchor(
            GridBagConstraints.SOUTHEAST).setSize(2, 1).getConstraints());
    this.dataSourcePanel = new DataSourcePanel(
        dataSourcePanel);
    Component sourceSelectionComponent = this.dataSourcePanel;
    List dataSources = dataSourcePanel.getProfiles();
    // The selector is replaced by horizontal glue when there are no templates and there are either
    // no data sources or a single one without child filters. For example, one source whose
    // getChildren() is empty hides it.
    if(dataSourcePanel.getTemplates().isEmpty() && (dataSources.size() <= 1 && (dataSources.size() == 0 || hasNoFilters((SeriesLocator)dataSources.get(0))))) {
        String countMessage = dataSources.size() == 0 ? "no DataSources." : 
            "no filters for the only DataSource: " + ((SeriesLocator)dataSources.get(0)).getName();
        
        Log.debug("Not showing DataSource selection widget because there are " + countMessage);
        sourceSelectionComponent = Box.createHorizontalGlue();
    }
    criteriaContainer.add(sourceSelectionComponent, gridbag.setFill(
        GridBagConstraints.BOTH, 1.0, 1.0).setLocation(++column, 0)
        .setSize(1, 2).getConstraints());
	// Ctrl+0 anywhere in the focused window cycles through all three panels, wrapping from 2 back
	// to 0. The toggle button only flips between 0 and 1.
	this.registerKeyboardAction(new AbstractAction("Switch")
    {
        public void actionPerformed(ActionEvent e)
        {
            int next = selectedIndexOf(PatientSearchPanel.this) + 1;
            if (next >= panelsOf(PatientSearchPanel.this).size())
                next = 0;
            showPanelOf(PatientSearchPanel.this, next);
        }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_0, KeyEvent.CTRL_DOWN_MASK),
        	JComponent.WHEN_IN_FOCUSED_WINDOW);
}

  /**
  * This method is overridden to update components when the UI changes
  */
	public void updateUI() {
		super.updateUI();
        if(panels != null)
        {
            // panels is still null if updateUI runs before the constructor assigns it. Panels not
            // currently shown are outside the component tree, so each one is updated by hand here.
            for(Iterator i = panels.iterator(); i.hasNext(); SwingUtilities.updateComponentTreeUI((AbstractCriteriaPanel)i.next()));
        }
	}

  private boolean hasNoFilters(SeriesLocator ds) {
	// A data source counts as having no filters when its children list is null or empty.
	return ds.getChildren() == null || ds.getChildren().isEmpty();
  }

  /**
  * This method creates the JButton to toggle between the simple and advanced search panel.
  *
  * @return button
  */
	private JButton createToggleButton() {
	// showPanel replaces this starting label during construction.
	JButton button = new JButton("Basic search options...", IconLoader.getIcon("expand.png")) {
		public void updateUI() {
		    super.updateUI();
		    this.setForeground(ThemeUtils.getThemeColor("SearchMode.Font.Color", new Color(43, 84, 112)));
		}
		
	};
	button.addActionListener(createToggleListener());
	button.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
	button.setBorder(new EmptyBorder(0, 0, 0, 0));
	return button;
  }

  /**
  * This method creates the ActionListener to toggle between the simple and advanced panels.
  *
  * @return ActionListener
  */
	private ActionListener createToggleListener() {
    	 return new ActionListener()
         {
             public void actionPerformed(ActionEvent e)
             {
                 // From the advanced or row-based panel this goes to basic (0). From basic it goes
                 // to advanced (1).
                 int next = selectedIndexOf(PatientSearchPanel.this) != 0 ? 0 : 1;
                 showPanelOf(PatientSearchPanel.this, next);
             }
         };
  }

  /**
  * This method creates the simple search panel using the appropriate transformer.
  *
  * @return AbstractCriteriaPanel
  */
	private AbstractCriteriaPanel createBasicCriteriaPanel() {
        Transformer transformer = new Transformer() {
                public Object transform(Object x) {
                    SearchAttribute attDef = (SearchAttribute) x;
                    DicomAttribute attr = attDef.getAttribute();
                    // The basic panel keeps only the attributes in UNIQUE_ATTRIBUTES. Any other
                    // attribute maps to null here, which createCriteriaPanel passes through
                    // collectIgnoreNull.
                    if (!getUniqueAttributes().contains(attr)) {
                        return null;
                    }
                    // Each basic criterion offers a single operator: the one configured for its
                    // attribute.
                    return new SearchCriterionDefinition(attr,
                        new Operator [] { getOperatorOf(PatientSearchPanel.this, attr) },
                        attDef.getDescription());
                }};
        return createCriteriaPanel(transformer);
	}

  /**
  * This method creates the advanced search panel using the appropriate transformer.
  *
  * @return AbstractCriteriaPanel
  */
	private AbstractCriteriaPanel createAdvancedCriteriaPanel() {
        SearchCriteriaPanel p =
            createCriteriaPanel(CRITERIA_TRANSFORMER);
        // The advanced criteria first offer all of SEARCH_OPERATORS. This call then sets each
        // criterion's operator from the configuration.
        applyOperators(p);
        return p;
	}
	
	/**
	 * Apply the known operators to each of the criterion definitions in the given panel.
	 * @param searchPanel the panel with criterion definitions to operate on
	 */
	private void applyOperators(SearchCriteriaPanel searchPanel) {
		Transformer attributeToSearchOperator = new Transformer() {
            public Object transform(Object x) {
            		SearchCriterionDefinition def = (SearchCriterionDefinition)x;
                    return getOperatorOf(PatientSearchPanel.this, (DicomAttribute)def.getAttribute());
            	}};
		// The result has one operator per criterion, in the order of getCriteria, so the list
		// lines up with the panel's criteria for applyOperators.
		List results = CollectionUtilities.collect(searchPanel.getCriteria(),attributeToSearchOperator);
		searchPanel.applyOperators(results);
	}
	
	private Operator getOperatorFor(DicomAttribute attr) {
        // Attributes without an entry in operatorKeys get BEGINS, and so do configured values that
        // Operator.fromString turns into null. For example, StudyDescription uses whatever the
        // control file stores under studyDescriptionSearchOperator.
        String operatorString = (String)operatorKeys.get(attr);
        if (operatorString == null) {
            return Operator.BEGINS;
        }
        Operator answer = Operator.fromString(controlFile
            .GetStringValue(SECTION_NAME, operatorString));
        return answer == null ? Operator.BEGINS : answer;
	}

  /**
  * This method creates a panel that contains a list of searchable criteria.
  *
  * @param criteriaTransformer, is a transformer that converts List of elements into a List of SearchCriterionDefinition objects.
  */
	private SearchCriteriaPanel createCriteriaPanel(Transformer criteriaTransformer) {
	List advancedCriteria = CollectionUtilities.collectIgnoreNull(Arrays.asList(criteriaDefinitions),
		criteriaTransformer);
	return new SearchCriteriaPanel(advancedCriteria);
	}

	private AbstractCriteriaPanel createSearchCriteriaPanel(final List searchRows) {
        // Unlike createCriteriaPanel, this uses collect, so every attribute definition is offered
        // in the row builder.
        List availableAttributes = CollectionUtilities.collect(Arrays.asList(criteriaDefinitions), CRITERIA_TRANSFORMER);
        return new SearchCriteriaPanelBuilder(availableAttributes, searchRows, "Attribute", "Operator")
        {
            public String getAttributeName(Object attribute)
            {
                return ((ModelProperty)attribute).getName();
            }

            public void handleSearchAttributesChanged(List newAttributes)
            {
                Log.debug("Search criteria changed: " + newAttributes);
                // Each change to the rows is saved to the search preferences, so the row-based
                // panel reopens with them.
                updateAttributesOf(PatientSearchPanel.this, newAttributes);
            }

        }.getSearchCriteriaPanel();
	}
	
	/**
	 * A search criterion definition transformer that transforms an attribute definition
	 * into a criterion suitable for unary simple matching (ie. equals, begins with, or contains all)
	 */
	private static final Transformer CRITERIA_TRANSFORMER = 
		new Transformer() {
			public Object transform(Object x) {
				SearchAttribute attDef = (SearchAttribute) x;
				return new SearchCriterionDefinition(
					attDef.getAttribute(),
					PatientSearchPanel.getSearchOperators(),
					attDef.getDescription());
			}
		};
		
	private static final Transformer MODALITY_TRANSFORMER = 
		new Transformer() {
			public Object transform(Object x) {
				return ((Modality) x).getModalityString();
			}
		};
	
	  /**
	  * This method shows a search panel <code>index</code>.
	  *
	  * @param index - the panel to be shown
	  */
  private void showPanel(final int index)
    {
        // The index is clamped to the range 0 to panels.size()-1. With three panels, 5 becomes 2
        // and -1 becomes 0.
        int corrected = Math.min(Math.max(0, index), PatientSearchPanel.panelsOf(this).size() - 1);
        GridBagBuilder gridbag = (new GridBagBuilder()).setAnchor(18).setFill(1, 1.0D, 1.0D).setSize(1, 2).setLocation(0, 0).setInsets(0, 5, 5, 5);
        // The outgoing panel is read before selectedIndex changes, so it can be removed and its
        // focus checked.
        AbstractCriteriaPanel current = getCurrentPanel();
        selectedIndex = corrected;
        Component next = getCurrentPanel();
        boolean wasFocused = false;
        Component focus = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        // Focus moves to the new panel only if it was inside the old one, so switching does not
        // pull focus from elsewhere in the window.
        if(focus != null)
            wasFocused = SwingUtilities.isDescendingFrom(focus, current);
        criteriaContainer.remove(current);
        criteriaContainer.add(next, gridbag.getConstraints());
        criteriaContainer.validate();
        next.repaint();
        if(wasFocused)
            next.requestFocusInWindow();

        // The label names the mode the button would switch to. The button is hidden while the
        // row-based panel (index 2) is shown.
        String text = PatientSearchPanel.selectedIndexOf(this) == 0 ? "Advanced search options..." : "Basic search options...";
        
        toggleButton.setText(text);
        toggleButton.setVisible(PatientSearchPanel.selectedIndexOf(this) <= 1);
        // Only the basic and advanced panels change the stored mode. Showing the row-based panel
        // leaves the mode as it was.
        if(corrected == 0)
            modeHandler.setAdvanced(false);
        else if(corrected == 1)
            modeHandler.setAdvanced(true);
    }

  /**
  * This method creates a date range picker used for the search.
  *
  * @return SearchDatePicker
  */
	private SearchDatePicker createDatePicker() {
	return new SearchDatePicker() {
		public Dimension getMinimumSize() {
		    // Returning the preferred size as the minimum keeps GridBagLayout from squeezing the
		    // picker below its preferred size.
		    return super.getPreferredSize();
		}
		
	};
	}

  /**
  * This method creates a check box panel from an array of LabelValuePair objects.
  *
  * @param pairs - the names and values of check box elements used to create a panel.
  *
  * @return CheckBoxGroupPanel
  */
	private CheckBoxGroupPanel createCheckBoxPanel(LabelValuePair[] pairs) {
	CheckBoxGroupPanel panel = new CheckBoxGroupPanel(pairs);
	panel.setGridLayout(new GridLayoutPlus(2, 4));
	return panel;
	}

 /**
  * This method creates a JPanel containing the button that user can use to reset and search fields.
  *
  * @return JPanel
  */
	private Component createButtonPanel() {
	JPanel panel = new JPanel();
	panel.setLayout(new FlowLayout(FlowLayout.RIGHT, PANEL_SPACING, 0));
	resetButton = new JButton("Reset", IconLoader.getScaledIcon("reset.png", 16, 16));
	resetButton.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent event) {
		    	reset();
		    }});
	panel.add(resetButton);
	
    // add the search button
	searchButton = new JButton("Search", IconLoader.getIcon("search_glass.png"));
	searchButton.addActionListener(new ActionListener() {
		    	public void actionPerformed(ActionEvent event) {
		    		// The clause is built at click time from whichever panel, check boxes and
		    		// dates are current then.
		    		fireSearchOf(PatientSearchPanel.this, 
		    			new Match(
		    					buildClauseOf(PatientSearchPanel.this)));
		    	} });
	searchButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
	panel.add(searchButton);

	return panel;
	}


  /**
  * This method resets the patient search criteria.
  */
	@Override
	public void reset() {
        // Only the shown criteria panel is cleared. The two hidden panels keep their values.
        datePicker.setDate(SearchDatePicker.ALL_DATES);
        getCurrentPanel().reset();
        checkBoxPanel.selectAll(false);
        dataSourcePanel.refresh();
	}

  /**
  * This method returns a search button
  */
	@Override
	public JButton getSearchButton() {
	return searchButton;
	}

	/**
	 * These are the attributes the basic panel keeps.
	 */
	private static final Set UNIQUE_ATTRIBUTES = new HashSet();
	
	static {
		UNIQUE_ATTRIBUTES.add(DicomAttribute.PatientName);
		UNIQUE_ATTRIBUTES.add(DicomAttribute.PatientID);
		UNIQUE_ATTRIBUTES.add(DicomAttribute.AccessionNumber);
	}
	

static {
	operatorKeys.put(DicomAttribute.PatientID, "patientIdSearchOperator");
	operatorKeys.put(DicomAttribute.PatientName, "patientNameSearchOperator");
	operatorKeys.put(DicomAttribute.AccessionNumber, "accessionNumberSearchOperator");
	operatorKeys.put(DicomAttribute.ReferringPhysiciansName, "referringPhysiciansNameSearchOperator");
	operatorKeys.put(DicomAttribute.StudyDescription, "studyDescriptionSearchOperator");
}

/**
 * Terms go into the clause in this order: the shown panel's terms, then the modality term, then
 * the StudyDate range, then whatever completeClause adds.
 */
private Clause buildClause() {
	DateClauseBuilder dateQueryBuilder = new DateClauseBuilder();
		Clause queryPiece = new Clause();
		for(Iterator j = buildTerms().iterator(); j.hasNext(); queryPiece.addTerm((Term)j.next()));


	    if (checkBoxPanel != null)
	    {
	    	// get the selected modalities
	        Set modalities = expandModalities(checkBoxPanel.getSelection());
	        // The modality term is added whenever the check box panel exists, whatever is ticked.
	        // The expanded names are joined with spaces in the set's iteration order, so
	        // selections that expand to CT and MR give the two names separated by one space.
	        queryPiece.addTerm(new Term(DicomAttribute.ModalitiesInStudy
	            .getName(), Operator.EXACTLYIN, StringJoin.listJoin(
	            new ArrayList(modalities), " ")));
	    }
	    // getDates returns the start of the range at index 0 and the end at index 1. Both are
	    // formatted as yyyyMMdd for StudyDate.
	    Date datePick[] = datePicker.getDates();
	    dateQueryBuilder.addDateRange(queryPiece,
	                     DicomAttribute.StudyDate,
	                     new SimpleDateFormat("yyyyMMdd"),
	                     datePick[0],
	                     datePick[1]);
	    dateQueryBuilder.completeClause(queryPiece);
	    return queryPiece;
}
	
	private Set expandModalities(Collection modalities) {
        Set all = new HashSet();
        for (Iterator i = modalities.iterator(); i.hasNext();) {
            // A HashSet is collected into, so names produced by more than one selected group
            // appear only once.
            all.addAll(expandModality((String) i.next()));
        }
        return all;
	}
	
	private Collection expandModality(String modality) {
        NameFormatter mt = ModalityRegistry.getInstance().findByName(modality);
        // A name the registry does not know passes through as itself. A known name expands to the
        // modality strings of its group.
        if (mt == NameFormatter.UNKNOWN) {
    		return Collections.singleton(modality);
        }
        return CollectionUtils.collect(mt.getModalities(), MODALITY_TRANSFORMER);
	}
	
/**
 * Accessor for the selected patient id
 */
	public String getPatientId() {
	// Returns null while the row-based panel is shown, since only SearchCriteriaPanel can be read
	// by attribute.
	if (!(getCurrentPanel() instanceof SearchCriteriaPanel)) {
		return null;
	}
	// The values are read from the basic or advanced panel, whichever is shown. The row-based
	// panel returns null above.
	SearchCriteriaPanel advancedPanel = (SearchCriteriaPanel) getCurrentPanel();
	return advancedPanel.getValueFor(DicomAttribute.PatientID);
    }
	
/**
 * Accessor for the selected patient name
 */
	public String getPatientName() {
	if (!(getCurrentPanel() instanceof SearchCriteriaPanel)) {
		return null;
	}
	SearchCriteriaPanel advancedPanel = (SearchCriteriaPanel) getCurrentPanel();
	return advancedPanel.getValueFor(DicomAttribute.PatientName);
	}
	
/**
 * Mutator
 * @param newId
 */
	public void setPatientId(String newId) {
	// The ID is ignored unless the shown panel is a SearchCriteriaPanel, so setting it while the
	// row-based panel is shown does nothing.
	if (!(getCurrentPanel() instanceof SearchCriteriaPanel)) {
		return;
	}
	SearchCriteriaPanel advancedPanel = (SearchCriteriaPanel) getCurrentPanel();
	advancedPanel.setValueFor(DicomAttribute.PatientID, newId);
	}

  /**
  * This method builds a list of search terms from the rows of the current criteria panel.
  */

  private List buildTerms()
  {
      List clausePieces = new ArrayList();
      // Only the shown panel contributes terms, and rows whose value is blank are skipped.
      RowValue buildValues[] = getCurrentPanel().getRows();
      for(int i = 0; i < buildValues.length; i++)
      {
          ModelProperty attribute = (ModelProperty)buildValues[i].getAttribute();
          Operator tempOperator = (Operator)buildValues[i].getOperator();
          String tempValue = buildValues[i].getValue();
          if(!StringCheck.isStringBlank(tempValue))
          {
              if(attribute == DicomAttribute.PatientName)
              {
                  // Patient names become a wildcard pattern. For example, with caret treatment, a
                  // value "Smith, John" that escaping leaves unchanged becomes "Smith^John*" under
                  // BEGINS and "*Smith^John*" under CONTAINSALL.
                  tempValue = normalizePatientName(Operator.escapeForSimpleMatch(tempValue));
                  if(tempOperator == Operator.CONTAINSALL)
                      tempValue = "*" + tempValue + "*";
                  else
                  if(tempOperator == Operator.BEGINS)
                      tempValue = tempValue + "*";
                  // The operator becomes SIMPLE_MATCH, so a patient name is never wrapped in
                  // quotes by the CONTAINSALL step below.
                  tempOperator = Operator.SIMPLE_MATCH;
              }
              // Other CONTAINSALL values are wrapped in double quotes: heart scan becomes "heart
              // scan".
              if(tempOperator == Operator.CONTAINSALL)
                  tempValue = "\"" + tempValue + "\"";
              clausePieces.add(new Term(attribute.getName(), tempOperator, tempValue));
          }
      }

      return clausePieces;
  }

  /**
  * This method returns an active panel.
  *
  * @return an instance of AbstractCriteriaPanel
  */
	private AbstractCriteriaPanel getCurrentPanel() {
	// This cast from the raw list holds because showPanel clamps selectedIndex into range.
	return (AbstractCriteriaPanel)panels.get(selectedIndex);
	}

  
  /**
   * @return the data sources of the data source selector
   */
	@Override
	public List getDataSources() {
		return dataSourcePanel.getSelectedDataSources();
	}

/**
 * This method converts the patient name according to the value of the name treatment flag.
 * Names that already contain a caret are returned unchanged. Otherwise the first comma
 * separator becomes a wildcard if the treatment is WILDCARD_COMMA, else a caret.
 * 
 * @param name the patientName in comma-format
 * @return the name with its first comma separator replaced
 */
	private String normalizePatientName(String name) {
        // Names that contain a caret are left alone. Otherwise only the first comma, with its
        // surrounding spaces, is replaced: "Smith , John" becomes "Smith*John" under
        // WILDCARD_COMMA and "Smith^John" otherwise.
        if (name.indexOf("^") != -1) {
            return name;
        }
	    return PatientNameTreatment.WILDCARD_COMMA.equals(nameTreatment) ? 
	    	name.replaceFirst("\\s*,\\s*", "*") : 
	    	name.replaceFirst("\\s*,\\s*", "\\^");
	}

    private void updateAttributes(List newAttributes) {
        searchModel.setSearchRows(newAttributes);
    }

    public static Operator[] getSearchOperators()
    {
        return SEARCH_OPERATORS;
    }

    // home made accessors

    public static int selectedIndexOf(final PatientSearchPanel nky) {
        // This and the static helpers below give the anonymous inner classes access to private
        // state and methods through the panel they pass in, PatientSearchPanel.this.
        return nky.selectedIndex;
    }

    public static List panelsOf(final PatientSearchPanel nky) {
        return nky.panels;
    }

    public static void showPanelOf(final PatientSearchPanel nky,
        final int index) {
        nky.showPanel(index);
    }

    public static Set getUniqueAttributes() {
        return UNIQUE_ATTRIBUTES;
    }

    public static Operator getOperatorOf(final PatientSearchPanel nky,
        final DicomAttribute attr) {
        return nky.getOperatorFor(attr);
    }

    public static Clause buildClauseOf(final PatientSearchPanel nky) {
        return nky.buildClause();
    }

    public static void fireSearchOf(final PatientSearchPanel nky,
        final Match match) {
        nky.fireSearchEvent(match);
    }

    public static void updateAttributesOf(final PatientSearchPanel nky,
        final List newAttributes) {
        nky.updateAttributes(newAttributes);
    }

}
