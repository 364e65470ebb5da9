/*
 * A Swing form for editing a teaching case, split into a "Case Details" column on the left and a
 * "Findings" column on the right. The constructor builds every widget through buildLayout, so the
 * public methods can only run after construction has finished. loadFrom copies a TeachingCase into
 * the widgets, and saveTo copies the widget contents back into a case. loadOrder prefills the
 * history and impression from an Order, and clearAll resets the form for a new entry. isEmpty and
 * getAllowedAccessLevels read the widgets' current state rather than any stored case.
 */
package MelvaVo;

import GuiUtilities.Util.AutoFillWidget.AlphabeticMatchListProducer;
import GuiUtilities.Util.AutoFillWidget.AutoFillBox;
import GuiUtilities.Util.ConstrainedTextField;
import GuiUtilities.Util.GuiUtilities;

import GartaTro.Order;

import StringUtilities.StringCheck;

import com.syrobex.datamodels.teachingfile.AccessLevel;
import com.syrobex.datamodels.teachingfile.TeachingCase;
import com.syrobex.datamodels.teachingfile.TeachingCase.Property;
import com.syrobex.tools.lib.html.HtmlUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class CaseEditorPanel extends JPanel {

    /**
     * Inset in pixels applied to all four sides of every grid cell that addGridCell places.
     */
    private static final int PADDING = 5;

    /**
     * Source of the anatomy and pathology option lists, the pathology enable flag, the keyword
     * editor and the current user name.
     */
    private CaseModel caseModel;

    /**
     * Case Details Panel:
     */
    private JTextField descriptionField;
    private AutoFillBox anatomyBox;
    private AutoFillBox pathologyBox;
    private KeywordEditor keywordsEditor;
    private JTextField reasonField;
    private JTextField diagnosisField;
    /**
     * Five boxes created in buildDetailsPanel. Blank boxes are dropped on save, so positions are
     * not kept: codes typed in boxes 1 and 3 save as a two-item list and reload into boxes 1 and
     * 2.
     */
    private JTextField[] acrFields;
    /**
     * Its selected access level is saved by saveTo and decides what getAllowedAccessLevels
     * returns.
     */
    private AccessPanel accessControl;
    private JEditorPane historyPane;

    /**
     * Findings Panel:
     */
    private JEditorPane impressionPane;
    private JEditorPane notesPane;

    /**
     * Character pattern passed to the single-line constrained text fields.
     */
    private static final String TEXT_PATTERN = "[" + new String(new char[1]) + "]";

    /**
     * Third constructor argument for the description, reason and diagnosis fields.
     */
    private static final int MAX_LENGTH = 255;

    public CaseEditorPanel(CaseModel cm, UserContext userContext) {
        // This must be assigned before buildLayout, because buildDetailsPanel reads the model for
        // options and the user name.
        this.caseModel = cm;
        buildLayout(userContext);
    }

    private void buildLayout(UserContext userContext) {
        // A single 1x1 cell, so the inner grid fills the whole panel.
        setLayout(new GridLayout(1, 1));
        JPanel grid = new JPanel();
        // The default GridLayout is one row, so the details and findings panels sit side by side
        // at equal width, with details on the left.
        grid.setLayout(new GridLayout());
        grid.add(buildDetailsPanel(userContext));
        grid.add(buildFindingsPanel());
        add(grid);
    }

    private void addGridCell(Container container, Component comp, int x, int y, double weightX, double weightY, int fill, int anchor, int width,
            int height) {
        // A fresh constraints object is made on each call, so no setting carries over from one
        // cell to the next.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = width;
        gbc.gridheight = height;
        gbc.weightx = weightX;
        gbc.weighty = weightY;
        gbc.fill = fill;
        gbc.anchor = anchor;
        gbc.insets = new Insets(PADDING, PADDING, PADDING, PADDING);
        container.add(comp, gbc);
    }

    private void addGridCell(Container container, Component comp, int x, int y, double weightX, double weightY, int fill) {
        // Defaults to a NORTHEAST anchor and a one-by-one span.
        addGridCell(container, comp, x, y, weightX, weightY, fill, GridBagConstraints.NORTHEAST, 1, 1);
    }

    private int addLabeledRow(Container container, JLabel label, Component comp, int row) {
        // The label row gets weightY 0 and the component row gets weightY 1, so only the component
        // grows vertically. Starting at row 0, the label lands on row 0, the component on row 1,
        // and the method returns 2.
        addGridCell(container, label, 0, row, 1.0, 0.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1, 1);
        ++row;
        addGridCell(container, comp, 0, row, 1.0, 1.0, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 1, 1);
        ++row;
        return row;
    }

    private int addFieldRow(Container container, JComponent label, JComponent comp, int row) {
        // The label stays at its natural size in column 0, while column 1 takes all the horizontal
        // slack. The method returns the next free row.
        addGridCell(container, label, 0, row, 0.0, 0.0, GridBagConstraints.NONE);
        addGridCell(container, comp, 1, row, 1.0, 0.0, GridBagConstraints.HORIZONTAL);
        return ++row;
    }

    private JPanel buildDetailsPanel(UserContext userContext) {

        int row = 0;

        // The border is set inside updateUI so that it is rebuilt whenever the look and feel is
        // updated, including the call JPanel makes during its own construction.
        JPanel panel = new JPanel(new GridBagLayout()) {
            public void updateUI() {
                super.updateUI();
                this.setBorder(GuiUtilities.getTitledBorder("Case Details", 3));
            }
        };

        // Fixed at construction to the context user; loadFrom does not change it.
        row = addFieldRow(panel, new JLabel("Author"), new JLabel(getAuthorName()), row);

        descriptionField = new ConstrainedTextField(1, TEXT_PATTERN, MAX_LENGTH);
        row = addFieldRow(panel, new JLabel(Property.Description.getDescription()), descriptionField, row);

        anatomyBox = new AutoFillBox(new AlphabeticMatchListProducer(caseModel.getAnatomyOptions()), true);
        row = addFieldRow(panel, new JLabel(Property.Anatomy.getDescription()), anatomyBox, row);

        pathologyBox = new AutoFillBox(new AlphabeticMatchListProducer(caseModel.getPathologyOptions()), true);
        JLabel ptlabel = new JLabel(Property.Pathology.getDescription());
        row = addFieldRow(panel, ptlabel, pathologyBox, row);
        // Disable if specified.
        final boolean pathologiesEnabled = caseModel.isPathologyEnabled();
        // The label and the box are disabled together. saveTo still reads pathologyBox whether or
        // not it is enabled.
        ptlabel.setEnabled(pathologiesEnabled);
        pathologyBox.setEnabled(pathologiesEnabled);

        keywordsEditor = new KeywordEditorFactory(caseModel).createEditor();
        // Only the editor's component goes into the grid; the editor object itself is kept for
        // reading and writing keyword values.
        row = addFieldRow(panel, new JLabel(Property.Keywords.getDescription()), keywordsEditor.getComponent(), row);

        reasonField = new ConstrainedTextField(1, TEXT_PATTERN, MAX_LENGTH);
        row = addFieldRow(panel, new JLabel(Property.ReasonForStudy.getDescription()), reasonField, row);

        diagnosisField = new ConstrainedTextField(1, TEXT_PATTERN, MAX_LENGTH);
        row = addFieldRow(panel, new JLabel(Property.Diagnosis.getDescription()), diagnosisField, row);

        // Two character ACR code text boxes
        JPanel acrPanel = new JPanel(new GridLayout(1, 5, 2, 0));
        acrFields = new JTextField[5];
        for (int i = 0; i < acrFields.length; ++i) {
            acrFields[i] = new ConstrainedTextField(2, " ", 49);
            acrPanel.add(acrFields[i]);
        }
        row = addFieldRow(panel, new JLabel(Property.AcrCodes.getDescription()), acrPanel, row);

        accessControl = new AccessPanel(userContext);
        row = addFieldRow(panel, accessControl.getLabel(), accessControl.getEditor(), row);

        addGridCell(panel, Box.createVerticalStrut(0), 0, row, 0.0, 0.0, GridBagConstraints.NONE);
        // Zero-height struts fill both columns of a spacer row. Row is post-incremented only on
        // the second call, so both struts share one row.
        addGridCell(panel, Box.createVerticalStrut(0), 1, row++, 1.0, 0.0, GridBagConstraints.HORIZONTAL);

        historyPane = createEditorPane();
        // The label and the history scroll pane span both columns below the field rows. The scroll
        // pane's weightY of 1 lets it absorb the extra height.
        addGridCell(panel, new JLabel(Property.ClinicalHistory.getDescription()), 0, row++, 1.0, 0.0, GridBagConstraints.HORIZONTAL,
                GridBagConstraints.NORTHWEST, 2, 1);
        addGridCell(panel, new JScrollPane(historyPane), 0, row++, 1.0, 1.0, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 2, 1);

        addGridCell(panel, Box.createVerticalStrut(0), 0, row, 0.0, 0.0, GridBagConstraints.NONE);
        addGridCell(panel, Box.createVerticalStrut(0), 1, row++, 1.0, 0.0, GridBagConstraints.HORIZONTAL);

        return panel;
    }

    /**
     * Used for the author label, for saveTo's last-modified-by value and by
     * accessControl.populate.
     */
    private String getAuthorName() {
        return caseModel.getContext().getUsername();
    }

    /**
     * Impression, then a 10-pixel strut row, then notes. Both scroll panes have weightY 1, so they
     * share the extra height.
     */
    private JPanel buildFindingsPanel() {
        JPanel panel = new JPanel(new GridBagLayout()) {
            public void updateUI() {
                super.updateUI();
                this.setBorder(GuiUtilities.getTitledBorder("Findings", 3));
            }
        };

        int row = 0;

        impressionPane = createEditorPane();

        final JScrollPane scrollPane = new JScrollPane(impressionPane);
         row = addLabeledRow(panel, new JLabel(Property.ClinicalImpression.getDescription()), scrollPane, row);

        addGridCell(panel, Box.createVerticalStrut(10), 0, row++, 1.0, 0.0, GridBagConstraints.HORIZONTAL);

        notesPane = createEditorPane();
        final JScrollPane scrollPane2 = new JScrollPane(notesPane);
        row = addLabeledRow(panel, new JLabel(Property.Notes.getDescription()), scrollPane2, row);

        return panel;
    }



    /**
     * Reads and returns non-empty ACR code values from the specified text fields.
     *
     * @param fields
     *            Text fields
     * @return A list of non-empty String values as found in the fields' text data.
     */
    private List readAcrCodes(JTextField[] fields) {
        // Example: box texts "AB", "", "CD", "", "" give ["AB", "CD"]. Only fields that
        // StringCheck reports as blank are skipped.
        List values = new ArrayList(fields.length);
        for (int i = 0; i < fields.length; ++i) {
            String s = fields[i].getText();
            if (!StringCheck.isStringBlank(s)) {
                values.add(s);
            }
        }
        return values;
    }

    private void clearFields(JTextField[] fields) {
        for (int i = 0; i < fields.length; ++i) {
            fields[i].setText(null);
        }
    }

    private void writeAcrCodes(JTextField[] fields, List values) {
        // Clearing first means that a list shorter than five leaves no codes behind from the
        // previous case.
        clearFields(fields);
        // Accept as many as will fit in fields; discard the rest.
        int index = -1;
        // Index starts at -1 and is pre-incremented only after hasNext succeeds. With seven
        // values, boxes 0 to 4 take the first five; the check then fails at index 5 and the last
        // two values are discarded.
        for (Iterator i = values.iterator(); i.hasNext() && ++index < fields.length;) {
            String text = (String) i.next();
            fields[index].setText(text);
        }
    }

    public void saveTo(TeachingCase teachingCase) {
        // The three editor panes use text/html, so history, impression and notes are saved as the
        // panes' HTML text. Last-modified-by is always the current user, not an edited field.
        teachingCase.setAcrCodes(readAcrCodes(acrFields));
        teachingCase.setAnatomy(anatomyBox.getText());
        teachingCase.setPathology(pathologyBox.getText());
        teachingCase.setClinicalHistory(historyPane.getText());
        teachingCase.setClinicalImpression(impressionPane.getText());
        teachingCase.setDescription(descriptionField.getText());
        teachingCase.setKeywords(keywordsEditor.getValues());
        teachingCase.setLastModifiedBy(getAuthorName());
        teachingCase.setNotes(notesPane.getText());
        teachingCase.setReasonForStudy(reasonField.getText());
        teachingCase.setDiagnosis(diagnosisField.getText());
        teachingCase.setAccessLevel(accessControl.getSelectedAccessLevel());
    }

    public void loadFrom(TeachingCase teachingCase) {
        // Plain case text for the three panes is passed through HtmlUtils.toHtml before display.
        // The author label is left unchanged.
        writeAcrCodes(acrFields, teachingCase.getAcrCodes());
        anatomyBox.setText(teachingCase.getAnatomy());
        pathologyBox.setText(teachingCase.getPathology());
        historyPane.setText(HtmlUtils.toHtml(teachingCase.getClinicalHistory()));
        impressionPane.setText(HtmlUtils.toHtml(teachingCase.getClinicalImpression()));
        descriptionField.setText(teachingCase.getDescription());
        keywordsEditor.setValues(teachingCase.getKeywords());
        notesPane.setText(HtmlUtils.toHtml(teachingCase.getNotes()));
        reasonField.setText(teachingCase.getReasonForStudy());
        diagnosisField.setText(teachingCase.getDiagnosis());
        accessControl.populate(teachingCase, getAuthorName());
    }

    public void loadOrder(Order order) {
        // The order text goes in as-is, with no toHtml conversion. All other fields keep their
        // current values.
        historyPane.setText(order.getHistory());
        impressionPane.setText(order.getReport());
    }

    public void clearAll() {
        // The author label is untouched. The access panel is reset through initForNewCollection
        // rather than by loading a level.
        clearFields(acrFields);
        anatomyBox.setText("");
        pathologyBox.setText("");
        historyPane.setText("");
        impressionPane.setText("");
        descriptionField.setText("");
        keywordsEditor.setText("");
        notesPane.setText("");
        reasonField.setText("");
        diagnosisField.setText("");
        accessControl.initForNewCollection();
    }

    private JEditorPane createEditorPane() {
        // The HTML content type makes getText return markup, which is why isEmpty tests these
        // panes with HtmlUtils.isEmptyHtml instead of trim.
        JEditorPane pane = new JEditorPane("text/html", null);
        pane.setEditable(true);
        pane.setBackground(Color.LIGHT_GRAY);
        return pane;
    }



    public boolean isEmpty() {
        // Text fields count as empty after trimming, and HTML panes count as empty when HtmlUtils
        // reports so. Anatomy, pathology and access level are not consulted, so a form with only
        // anatomy filled in reports empty.
        return descriptionField.getText().trim().equals("") && acrFieldsEmpty(acrFields) && keywordsEditor.getText().trim().equals("")
                && reasonField.getText().trim().equals("") && diagnosisField.getText().trim().equals("") && HtmlUtils.isEmptyHtml(impressionPane.getText())
                && HtmlUtils.isEmptyHtml(notesPane.getText()) && HtmlUtils.isEmptyHtml(historyPane.getText());
    }

    private boolean acrFieldsEmpty(JTextField[] fields) {
        for (int i = 0; i < fields.length; ++i) {
            // A box holding only spaces counts as empty.
            if (!fields[i].getText().trim().equals("")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reports the set of {@link AccessLevel}s that should be made selectable to the user; the literal access-level
     * selected by the user may be available elsewhere.
     * 
     * @return Set
     */
    public Set getAllowedAccessLevels() {
        Set allowed;
        // The result is a single-element, immutable set when PRIVATE is selected; otherwise it is
        // the full set from AccessLevel.
        if (AccessLevel.PRIVATE == accessControl.getSelectedAccessLevel()) {
            // Allow only PRIVATE access when PRIVATE access is selected.
            allowed = Collections.singleton(AccessLevel.PRIVATE);
        } else {
            allowed = AccessLevel.getAllAccessLevels();
        }
        return allowed;
    }

}
