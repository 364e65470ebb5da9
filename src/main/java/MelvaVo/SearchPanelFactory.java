/*
 * Builds Swing panels describing study search options: a bold title alone for non-default options,
 * or header and footer panels for the default one, all stacked vertically by
 * createTitledListPanel. createMatchLabel turns a single-term DICOM match into wrapped text of
 * attribute, operator and value.
 */
package MelvaVo;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Term;

import DataStructures.CollectionUtilities;

import GuiUtilities.Layouts.GridBagBuilder;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Builds panels for search criteria.
 */
public class SearchPanelFactory {
	public static final String ANY_VALUE = "Any";

  /**
   * createHeaderPanel and createFooterPanel return empty panels here; the default option's panel
   * is built only from them.
   */
  public JComponent createOptionPanel(StudyContext option) {
    if (!option.isDefault()) { 
      JLabel title = new JLabel(); 
      title.setText(option.getTitle());
      title.setFont(title.getFont().deriveFont(Font.BOLD)); 
      return createListPanel(
          CollectionUtilities.<JComponent>finalList(title));
    }
    JComponent headerPanel = createHeaderPanel(option);
    JComponent footerPanel = createFooterPanel(option);
    
    return createListPanel(CollectionUtilities.<JComponent>finalList(
        headerPanel, footerPanel));
  }

  public static JComponent createListPanel(List<JComponent> components) {
    return createTitledListPanel(null, components);
  }
  
  public static JComponent createTitledListPanel(String title, List<JComponent> components) {
    JPanel panel = new JPanel(new GridBagLayout());
    panel.setOpaque(false); 
    GridBagBuilder layout = new GridBagBuilder().setAnchor(GridBagConstraints.NORTHWEST);
    int row = 0;
    // With a title, children are indented 10 pixels under the bold heading, which gets 15 pixels
    // above and 10 below.
    int indent = 0;
    if (title != null) {
      indent = 10; 
      JLabel label = new JLabel(title);
      label.setFont(label.getFont().deriveFont(Font.BOLD));
      label.setOpaque(false); 
      panel.add(label, layout.setLocation(0, row++)
          .setFill(GridBagConstraints.HORIZONTAL, 1, 0).setInsets(15, 0, 10, 10).getConstraints());
    }
    if (!components.isEmpty()) {
      JComponent lastChild = components.get(components.size() - 1);
      for (JComponent component : components) {
        // Five pixels separate consecutive children; the last one, found by identity, gets no
        // bottom gap. Three components get bottom insets of 5, 5 and 0.
        int bottom = component == lastChild ? 0 : 5; 
        panel.add(component, layout.setLocation(0, row++)
            .setFill(GridBagConstraints.HORIZONTAL, 1, 0).setInsets(0, indent, bottom, 0).getConstraints());
      }
    }
    JPanel container = new JPanel(new BorderLayout());
    // Placing the grid in NORTH of a BorderLayout keeps it at its preferred height instead of
    // stretching it to fill the container.
    container.add(panel, BorderLayout.NORTH);
    return container;    
  }
  
  public JComponent createHeaderPanel(StudyContext option) {
    return new JPanel();
  }
  
  public JComponent createFooterPanel(StudyContext option) {
    return new JPanel();
  }
  
  public JComponent createMatchLabel(StudyContext criteriaInput) {
    // A null input uses a match built from one new empty clause; otherwise the dataset type's
    // DICOM match is used.
    Match match = criteriaInput == null ? new Match(new Clause()) : criteriaInput.getDatasetType().getDicomMatch(); 
    // Exactly one clause is required; within it, zero terms yield an empty label, one term yields
    // text, and more than one throws IllegalArgumentException.
    if (match.getClauseList().size() != 1) {
      throw new IllegalArgumentException("Match expression must have exactly one clause");
    }
    Clause clause = match.getClause(0);
    if (clause.getNumberOfTerms() == 0) {
      return new JLabel();
    }
    if (clause.getNumberOfTerms() != 1) {
      throw new IllegalArgumentException("Match expression clause cannot have more than one term");
    }
    Term term = clause.getTerm(0);
    String displayText = AttributeLabels.splitCamelCase(term.getAttribute()) + " "
        + ContainsFilterOperator.labelFor(term.getOperator()) + ": " + term.getValue();
    JTextArea result = new JTextArea(displayText);
    result.setOpaque(false);
    result.setLineWrap(true);
    result.setWrapStyleWord(true);
    return result;
  }
}
