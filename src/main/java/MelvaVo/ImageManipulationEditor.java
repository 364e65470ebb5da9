/*
 * Builds a Swing editor for one matching rule and turns the user's edits back into a study
 * context. The constructor fills an insertion-ordered map of criterion rows: one for each
 * supported tag, followed by one for each other attribute in the base selection's single-clause
 * match. createEditor lays out the subclass's input and output panels above those rows and wires
 * the row controls to the change callback. buildSelection gathers the rows with non-blank values
 * into one clause, lets the subclass build a dataset type from it, and wraps the result in a view
 * state with a one-by-one grid.
 */
package MelvaVo;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import DataStructures.CollectionUtilities;

import GuiUtilities.Layouts.GridBagBuilder;

import Viewer.Layout.Grid;

import com.garberex.dicom.DDict;
import com.syrobex.viewer.layout.protocol.ReformatData;
import com.syrobex.viewer.layout.protocol.ViewWindowLevel;
import com.syrobex.viewer.layout.protocol.datasettype.DatasetType;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.apache.commons.lang.StringUtils;

public abstract class ImageManipulationEditor {
    public static final String INPUT_HEADER = "Matching Criteria (Input)";
    public static final String OUTPUT_HEADER = "Automatic Image Manipulation (Output)";

    public static final String VIEW_ORIENTATION_LABEL = "View Orientation";
    public static final String THICKNESS_LABEL = "Thickness";
    public static final String WINDOW_LEVEL_LABEL = "Window Level";
    public static final String ANY_LABEL = "Any";
    public static final String NO_CHANGE_LABEL = "Don't modify";

    /**
     * Tags that always get a row, even when the base match has no term for them; their DICOM
     * dictionary descriptions become the map keys.
     */
    private static final Collection SUPPORTED_TAGS = CollectionUtilities.finalList(new Integer[] {
            Integer.valueOf(97), });
    private final ValueChangeCallback changeListener;
    private final StudyContext baseSelection;
    /**
     * Keyed by attribute name; the LinkedHashMap keeps the supported tags first and then the match
     * attributes in term order, which sets the row order on screen.
     */
    private final Map rowsByAttribute;

    public ImageManipulationEditor(StudyContext baseSelection, ValueChangeCallback listener) {
        // Created before populateRows runs, because the constructor fills it in place.
        this.rowsByAttribute = new LinkedHashMap();
        assert listener != null;
        this.baseSelection = baseSelection;
        this.changeListener = listener;
        // Without a base selection, a match built from one empty clause is used, so every row
        // starts blank; a base match with other than one clause makes populateRows throw
        // IllegalArgumentException.
        populateRows(baseSelection == null ? new Match(new Clause()) : baseSelection.getDatasetType().getDicomMatch(),
                rowsByAttribute);
    }

    public boolean isComplete() {
        return true;
    }

    public abstract void applyConfiguration(StudyContext baseSelection);

    public abstract DatasetType buildDatasetType(Match match);

    /**
     * Both defaults return null, and that null is passed into the view state unless a subclass
     * overrides them.
     */
    public ViewWindowLevel getWindowLevel() {
        return null;
    }

    public ReformatData getReformatData() {
        return null;
    }

    public JComponent createInputPanel() {
        return new JPanel();
    }

    public JComponent createOutputPanel() {
        return new JPanel();
    }

    /**
     * applyConfiguration is called after both panels exist and before the rows panel is added, and
     * the whole editor is wrapped in a scroll pane.
     */
    public JComponent createEditor() {
        JPanel foreground = new JPanel(new GridLayout(1, 2));
        foreground.add(createInputPanel());
        foreground.add(createOutputPanel());
        applyConfiguration(baseSelection);
        JPanel editor = new JPanel(new BorderLayout());
        editor.add(foreground, "North");
        editor.add(buildRowsPanel(), "Center");
        return new JScrollPane(editor);
    }

    private JComponent buildRowsPanel() {
        return createRowsPanel(rowsByAttribute.values(), changeListener);
    }

    /**
     * Returns null when the subclass cannot build a dataset type. Editing an existing selection
     * keeps its UUID, while a new selection goes through ViewStates.createWithReformat.
     */
    public StudyContext buildSelection() {
        DatasetType datasetType = buildDatasetType(buildMatch(rowsByAttribute.values()));
        if (datasetType == null) {
            return null;
        }
        if (baseSelection == null) {
            return ViewStates.createWithReformat(datasetType, PriorKeys.CURRENT,false, new Grid(1, 1), getWindowLevel(),
                    getReformatData());
        }
        else {
            return new ViewStates(baseSelection.getUuid(), false, datasetType, PriorKeys.CURRENT,false, new Grid(1, 1), null, getWindowLevel(), 
                    getReformatData());
        }
    }
    
    /**
     * A null rebuilt selection counts as unmodified; otherwise it is compared with the base by
     * equals, so a valid selection built with no base counts as modified.
     */
    public boolean isModified() {
        final StudyContext newSelection = buildSelection();
        return newSelection!=null && !newSelection.equals(baseSelection);
    }

    /**
     * Stacks a bold header and the given rows in one column with the rows indented, then pins the
     * column to the top of a BorderLayout so it keeps its preferred height.
     */
    public static JComponent createSection(String header, List rows) {
        JLabel titleLabel = new JLabel(header);
        titleLabel.setFont(titleLabel.getFont().deriveFont(1));
        titleLabel.setOpaque(false);
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        GridBagBuilder gbb = new GridBagBuilder().setAnchor(18);
        int currentXPos = 0;
        panel.add(titleLabel,
                gbb.setLocation(0, currentXPos++).setFill(2, 1.000000D, 0.000000D).setInsets(10, 10, 10, 0)
                        .getConstraints());
        for (Iterator i = rows.iterator(); i.hasNext();) {
            JComponent row = (JComponent) i.next();
            panel.add(row,
                    gbb.setLocation(0, currentXPos++).setFill(2, 1.000000D, 0.000000D).setInsets(10, 20, 0, 0)
                            .getConstraints());
        }

        JPanel all = new JPanel(new BorderLayout(20, 20));
        all.add(panel, "North");
        return all;
    }

    /**
     * Rows with a blank value are left out, so untouched empty rows add no condition; the result
     * always has exactly one clause, the form that populateRows accepts.
     */
    private static Match buildMatch(Collection rows) {
        Clause clause = new Clause();
        for (Iterator i = rows.iterator(); i.hasNext();) {
            AttributeCriterionEditor row = (AttributeCriterionEditor) i.next();
            Term term = row.getTerm();
            if (!StringUtils.isBlank(term.getValue())) {
                clause.addTerm(term);
            }
        }

        return new Match(CollectionUtilities.finalList(new Clause[] { clause }));
    }

    private static JComponent createRowsPanel(Collection rows, ValueChangeCallback listener) {
        Box panel = Box.createVerticalBox();
        AttributeCriterionEditor row;
        // Each row's panel is added in the loop's update step, after the body has read that row.
        for (Iterator i = rows.iterator(); i.hasNext(); panel.add(createRowPanel(row, listener))) {
            row = (AttributeCriterionEditor) i.next();
        }

        panel.add(Box.createGlue());
        JPanel content = new JPanel(new BorderLayout());
        content.add(panel, "North");
        return content;
    }

    private static JComponent createRowPanel(AttributeCriterionEditor row, ValueChangeCallback listener) {
        JPanel r = new JPanel(new FlowLayout(0));
        JComponent operatorComponent = row.getOperatorComponent();
        JComponent valueComponent = row.getValueComponent();
        r.add(Box.createHorizontalStrut(30));
        r.add(row.getAttributeComponent());
        r.add(operatorComponent);
        r.add(valueComponent);
        r.add(Box.createHorizontalGlue());
        // Only a combo-box operator and a text-field value report changes; other component types
        // are added without a listener.
        if (operatorComponent instanceof JComboBox) {
            ((JComboBox) operatorComponent).addActionListener(createActionListener(listener));
        }
        if (valueComponent instanceof JTextField) {
            ((JTextField) valueComponent).addKeyListener(createKeyListener(listener));
        }
        return r;
    }

    /**
     * Supported tags are inserted first with blank criteria. Each term of the single clause then
     * fills the row for its attribute, and a row is created and appended when that attribute is
     * not yet present. A repeated attribute reuses the same row, so its last term wins.
     */
    private static void populateRows(Match input, Map rows) {
        for (Iterator i = SUPPORTED_TAGS.iterator(); i.hasNext();) {
            Integer tag = (Integer) i.next();
            String attribute = DDict.getDescription(tag.intValue());
            String displayName = AttributeLabels.splitCamelCase(attribute);
            rows.put(attribute, createEmptyRow(attribute, displayName));
        }

        if (input.getClauseList().size() != 1) {
            throw new IllegalArgumentException("Match expression must have exactly one clause");
        }
        for (Iterator i = ((Clause) input.getClauseList().get(0)).getTermList().iterator(); i.hasNext();) {
            Term term = (Term) i.next();
            String attribute = term.getAttribute();
            String displayName = AttributeLabels.splitCamelCase(attribute);
            AttributeCriterionEditor row = (AttributeCriterionEditor) rows.get(attribute);
            if (row == null) {
                row = createEmptyRow(attribute, displayName);
                rows.put(attribute, row);
            }
            row.setCriteria(attribute, displayName, term.getOperator(), term.getValue());
        }
    }

    private static AttributeCriterionEditor createEmptyRow(String attribute, String displayName) {
        AttributeCriterionEditor row = new AttributeCriterionEditor();
        // A blank value with CONTAINSALL means buildMatch drops this row until the user enters a
        // value.
        row.setCriteria(attribute, displayName, Operator.CONTAINSALL, "");
        return row;
    }

    private static ActionListener createActionListener(final ValueChangeCallback changedListener) {
        return new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                changedListener.onChange();
            }
        };
    }

    /**
     * Notifies the callback on every key-typed event in the value field.
     */
    public static KeyListener createKeyListener(final ValueChangeCallback changedListener) {
        return new KeyAdapter() {

            @Override
            public void keyTyped(KeyEvent event) {
                changedListener.onChange();
            }
        };
    }
}
