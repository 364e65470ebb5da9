/*
 * Builds a settings pane with a modality properties editor on top and, below it, a table of
 * window/level presets keyed by function key, with a form and Add, Update and Remove buttons. The
 * table model is the working copy: the buttons edit only its rows, and applyChanges rebuilds the
 * store's preset list from them. Selecting a row loads it into the form, and lastSelectedRow
 * records which row the form came from, so that leaving an edited row asks whether to discard the
 * edits. Button states are recomputed after each key release, combo change and form load. Rows are
 * re-sorted by function key after each add or update. buildContents must run before any other
 * method, because it creates every widget the other methods use.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Layouts.ParagraphLayout;

import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * Allow viewing, adding, removing, and modifying WL presets.
 *
 */
public class WindowLevelPresetPane extends ConfigPanel implements ActionListener {

    private static final String SPACE = " ";
    /**
     * Set to modified at the start of every action event this pane handles.
     */
    private ModificationTracker changeTracker;
    /**
     * Supplies the presets when the table is built, and receives them back in applyChanges.
     */
    private LayoutProtocol presetStore;
    private SeriesViewDescription modality;
    /**
     * Rows hold key text, name, width and level, in the column order below. Users cannot edit its
     * cells directly.
     */
    private DefaultTableModel tableModel;
    private JTable presetTable;
    /**
     * The row whose values were last loaded into the form, or NO_ROW when the form was not loaded
     * from a row. selectPresetRow compares the form with this row to detect unsaved edits.
     */
    private int lastSelectedRow = -1;
    private JComboBox keyComboBox;
    private JTextField presetNameField;
    private JFormattedTextField widthField;
    private JFormattedTextField levelField;
    private JButton addButton;
    private JButton updateButton;
    private JButton removeButton;
    private ModalityPropertiesEditor propertiesEditor;

    /**
     * Column indexes must match the order of columnNames and of the row arrays built in
     * buildTableData and actionPerformed.
     */
    private static final int KEY_COLUMN = 0;
    private static final int NAME_COLUMN = 1;
    private static final int WIDTH_COLUMN = 2;
    private static final int LEVEL_COLUMN = 3;
    /**
     * Equals JTable.getSelectedRow's result when no row is selected.
     */
    private static final int NO_ROW = -1;
    /**
     * Also used as column identifiers in setupTable's getColumn calls, so the four labels must
     * differ from each other.
     */
    private final String[] columnNames = {Messages.getMessage("ModalityWindowLevelPane.Key.Label"), Messages.getMessage("ModalityWindowLevelPane.PresetName.Label"), Messages.getMessage("ModalityWindowLevelPane.Width.Label"), Messages.getMessage("ModalityWindowLevelPane.Level.Label")};
    /**
     * Key choices for the combo box. containsPresetKey matches these strings exactly against the
     * key text that buildTableData produced with KeyEvent.getKeyText.
     */
    private final String[] functionKeys = new String[]{"F3", "F4", "F5", "F6", "F7", "F8", "F9", "F10", "F11", "F12"};

    /**
     * Builds no widgets. The modality being edited is always series view 0 of the store.
     */
    public WindowLevelPresetPane(String inName, PreferenceNodeInterface preferenceNode, LayoutProtocol inStore, ModificationTracker mainFrame) {
        super(inName, preferenceNode);
        this.changeTracker = mainFrame;
        this.presetStore = inStore;
        this.modality = this.presetStore.getSeriesView(0);
    }

    @Override
    public void buildContents() {
        setLayout(new BorderLayout());
        add(BorderLayout.NORTH, createPropertiesPanel());
        add(BorderLayout.CENTER, createPresetsPanel());
    }

    private JPanel createPropertiesPanel() {
        ParagraphLayout pl = new ParagraphLayout();
        JPanel propertiesPanel = new JPanel(pl);
        TitledBorder border = new TitledBorder(new javax.swing.border.EtchedBorder(), SPACE + Messages.getMessage("ModalityWindowLevelPane.Properties.Border.Title") + SPACE);
        EmptyBorder empty = new EmptyBorder(3, 3, 3, 3);
        propertiesPanel.setBorder(new CompoundBorder(empty, border));

        // The editor is bound to the same modality object that applyChanges later passes back to
        // it.
        propertiesEditor = new ModalityPropertiesEditor(presetStore);
        propertiesEditor.setModality(modality);

        propertiesPanel.add(propertiesEditor.getFirstComponent());
        propertiesPanel.add(propertiesEditor.getSecondComponent());
        // The full-width component starts a new paragraph, so it sits on its own line below the
        // first two components.
        propertiesPanel.add(propertiesEditor.getFullWidthComponent(), ParagraphLayout.NEW_PARAGRAPH);
        propertiesPanel.add(propertiesEditor.getLastComponent());
        return propertiesPanel;
    }

    private JPanel createPresetsPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        TitledBorder border = new TitledBorder(new javax.swing.border.EtchedBorder(), SPACE + Messages.getMessage("ModalityWindowLevelPane.Presets.Border.Title") + SPACE);
        EmptyBorder empty = new EmptyBorder(3, 3, 3, 3);
        panel.setBorder(new CompoundBorder(empty, border));

        // The order matters: sortPresets needs both tableModel and presetTable. No row is selected
        // yet, so the sort only reorders the rows.
        TableModel tableModel = createTableModel(buildTableData());
        setupTable(tableModel);
        sortPresets();
        presetTable.setFocusable(false);

        JScrollPane scrollPane = new JScrollPane(presetTable);
        scrollPane.setPreferredSize(new Dimension(600, 150));

        // setSelectedIndex(0) below would fail on an empty combo box.
        if (functionKeys.length == 0) {
            throw new IllegalStateException("KEYS array must contain at least one value.");
        }
        keyComboBox = new JComboBox(functionKeys);
        keyComboBox.setSelectedIndex(0);
        keyComboBox.addItemListener(
                new ItemListener() {

                    @Override
                    public void itemStateChanged(ItemEvent e) {
                        refreshButtons(WindowLevelPresetPane.this);
                    }
                });
        presetNameField = new JTextField();
        widthField = new JFormattedTextField(NumberFormat.getNumberInstance());
        levelField = new JFormattedTextField(NumberFormat.getNumberInstance());

        // Pressing Enter in any form field fires actionPerformed. That acts as Update when Update
        // is enabled, and otherwise as Add when Add is enabled.
        presetNameField.addActionListener(this);
        widthField.addActionListener(this);
        levelField.addActionListener(this);

        // Each released key rechecks name and key validity, so the buttons follow the text as it
        // is typed.
        KeyAdapter textFieldListener = new KeyAdapter() {

            @Override
            public void keyReleased(KeyEvent e) {
                refreshButtons(WindowLevelPresetPane.this);
            }
        };
        presetNameField.addKeyListener(textFieldListener);
        widthField.addKeyListener(textFieldListener);
        levelField.addKeyListener(textFieldListener);

        JLabel keyLabel = new JLabel(Messages.getMessage("ModalityWindowLevelPane.Key.Label"));
        JLabel nameLabel = new JLabel(Messages.getMessage("ModalityWindowLevelPane.PresetName.Label"));
        JLabel widthLabel = new JLabel(Messages.getMessage("ModalityWindowLevelPane.Width.Label"));
        JLabel levelLabel = new JLabel(Messages.getMessage("ModalityWindowLevelPane.Level.Label"));

        final GridBagLayout gb = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        JPanel topPanel = new JPanel(gb);
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0d;
        gb.setConstraints(keyLabel, c);
        topPanel.add(keyLabel);
        gb.setConstraints(nameLabel, c);
        topPanel.add(nameLabel);
        gb.setConstraints(widthLabel, c);
        topPanel.add(widthLabel);
        // REMAINDER ends the label row, so the input fields start a new row.
        c.gridwidth = GridBagConstraints.REMAINDER;
        gb.setConstraints(levelLabel, c);
        topPanel.add(levelLabel);

        // Resetting the width to one cell places each of the four inputs under its label.
        c.gridwidth = 1;
        gb.setConstraints(keyComboBox, c);
        topPanel.add(keyComboBox);
        gb.setConstraints(presetNameField, c);
        topPanel.add(presetNameField);
        gb.setConstraints(widthField, c);
        topPanel.add(widthField);
        gb.setConstraints(levelField, c);
        topPanel.add(levelField);

        addButton = new JButton(Messages.getMessage("ModalityWindowLevelPane.Add.Button.Label"));
        removeButton = new JButton(Messages.getMessage("ModalityWindowLevelPane.Remove.Button.Label"));
        updateButton = new JButton(Messages.getMessage("ModalityWindowLevelPane.Update.Button.Label"));
        // All widgets that updateButtonStates reads exist by this point, so the buttons start in a
        // consistent state.
        updateButtonStates();

        addButton.addActionListener(this);
        removeButton.addActionListener(this);
        updateButton.addActionListener(this);

        Box buttonBox = new Box(BoxLayout.X_AXIS);
        buttonBox.setBorder(new EmptyBorder(8, 0, 8, 0));
        buttonBox.add(addButton);
        buttonBox.add(Box.createHorizontalStrut(12));
        buttonBox.add(updateButton);
        buttonBox.add(Box.createHorizontalStrut(12));
        buttonBox.add(removeButton);

        JPanel bottomPanel = new JPanel(new BorderLayout());
        bottomPanel.setBorder(empty);
        bottomPanel.add(BorderLayout.CENTER, topPanel);
        bottomPanel.add(BorderLayout.SOUTH, buttonBox);

        panel.add(BorderLayout.CENTER, scrollPane);
        panel.add(BorderLayout.SOUTH, bottomPanel);
        return panel;
    }

    /**
     * The sign of the key-code difference gives the order: F3 against F5 gives a negative result.
     * Text that keyCodeOf cannot match maps to -1 and sorts before every function key.
     */
    private int compareKeyNames(String name1, String name2) {
        return keyCodeOf(name1) - keyCodeOf(name2);
    }

    /**
     * Converts each stored preset into a row. The order value becomes key text through
     * KeyEvent.getKeyText, and width and centre are rounded to Integer, so 399.6 becomes 400.
     * applyChanges writes the rounded values back.
     */
    private Object[][] buildTableData() {
        List<WindowLevelPreset> windowLevelPresets = presetStore.getWindowLevelPresets();
        if (windowLevelPresets.isEmpty()) {
            // Gives zero rows but keeps the column count.
            return new Object[0][columnNames.length];
        }
        Object[][] tableData = new Object[windowLevelPresets.size()][columnNames.length];
        for (int i = 0; i < windowLevelPresets.size(); i++) {
            WindowLevelPreset preset = windowLevelPresets.get(i);
            tableData[i][KEY_COLUMN] = KeyEvent.getKeyText(preset.getOrder());
            tableData[i][NAME_COLUMN] = preset.getLabel();
            tableData[i][WIDTH_COLUMN] = new Integer((int) Math.round(preset.getWidth()));
            tableData[i][LEVEL_COLUMN] = new Integer((int) Math.round(preset.getCentre()));
        }
        return tableData;
    }

    private TableModel createTableModel(Object[][] tableData) {
        // Rows change only through the form and the buttons, never by typing in a cell.
        tableModel = new DefaultTableModel(tableData, columnNames) {

            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        return tableModel;
    }

    private void setupTable(TableModel tableModel) {
        presetTable = new JTable(tableModel);
        presetTable.getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {

                    @Override
                    public void valueChanged(ListSelectionEvent e) {
                        // Intermediate events fired while a selection is still being adjusted are
                        // ignored, so only the settled row reaches selectPresetRow.
                        if (e.getValueIsAdjusting()) {
                            return;
                        }
                        selectPresetRowOf(WindowLevelPresetPane.this, getPresetTable(WindowLevelPresetPane.this).getSelectedRow());
                    }
                });
        presetTable.setRowHeight(20);
        // Fixed minimum and maximum widths pin the key column at 50 pixels.
        presetTable.getColumn(columnNames[KEY_COLUMN]).setMaxWidth(50);
        presetTable.getColumn(columnNames[KEY_COLUMN]).setMinWidth(50);
        // The Number renderer and editor display width and level as numbers instead of plain text.
        presetTable.getColumn(columnNames[WIDTH_COLUMN]).setCellRenderer(presetTable.getDefaultRenderer(Number.class));
        presetTable.getColumn(columnNames[WIDTH_COLUMN]).setCellEditor(presetTable.getDefaultEditor(Number.class));
        presetTable.getColumn(columnNames[LEVEL_COLUMN]).setCellRenderer(presetTable.getDefaultRenderer(Number.class));
        presetTable.getColumn(columnNames[LEVEL_COLUMN]).setCellEditor(presetTable.getDefaultEditor(Number.class));
        presetTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        presetTable.setColumnSelectionAllowed(false);
        presetTable.setRowSelectionAllowed(true);
    }

    /**
     * Sorts the rows by function-key code, then selects the previously selected row again at its
     * new position.
     */
    private void sortPresets() {

        // getDataVector returns the model's own row vector, so sorting it reorders the model's
        // rows directly.
        Vector tableData = tableModel.getDataVector();
        Object selectedData = null;
        if (getSelectedRowIndex() != NO_ROW) {
            selectedData = tableData.elementAt(getSelectedRowIndex());
        }
        Collections.sort(tableData, new Comparator() {

            @Override
            public int compare(Object o1, Object o2) {
                Vector data1 = (Vector) o1;
                Vector data2 = (Vector) o2;
                // Element 0 is KEY_COLUMN.
                return compareKeyNamesOf(WindowLevelPresetPane.this, (String) data1.elementAt(0), (String) data2.elementAt(0));
            }
        });

        // Replacing the data vector clears the table selection, so the row is reselected below by
        // its contents. The old index no longer names the same row, so the form is not compared
        // against it.
        lastSelectedRow = NO_ROW;
        // setDataVector makes the table show the new order.
        tableModel.setDataVector(tableData, toVector(columnNames));

        if (selectedData != null) {
            // indexOf compares row contents, so it finds the moved row. loadPresetIntoFields then
            // reselects it and sets lastSelectedRow to it.
            loadPresetIntoFields(tableData.indexOf(selectedData));
        }
    }

    /**
     * setDataVector needs the column identifiers as a Vector.
     */
    private Vector toVector(Object[] object) {
        Vector result = new Vector(object.length);
        for (int i = 0; i < object.length; i++) {
            result.addElement(object[i]);
        }
        return result;
    }

    /**
     * Applies the modality properties, then replaces every stored preset with one per table row,
     * in table order. Key text goes back to a key code through keyCodeOf, which gives -1 if the
     * text matches no F-key, and width and level are stored as doubles.
     */
    @Override
    public void applyChanges() {
        propertiesEditor.apply(modality);
        presetStore.clearWindowLevelPresets();
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            WindowLevelPreset preset = new WindowLevelPreset(keyCodeOf((String) tableModel.getValueAt(i, KEY_COLUMN)), (String) tableModel.getValueAt(i, NAME_COLUMN), ((Number) tableModel.getValueAt(i, WIDTH_COLUMN)).doubleValue(), ((Number) tableModel.getValueAt(i, LEVEL_COLUMN)).doubleValue());

            presetStore.addWindowLevelPreset(preset);
        }

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        this.changeTracker.setModified(true);
        if (!((e.getSource() == updateButton ||
                (e.getSource() instanceof JTextField && updateButton.isEnabled())))) {
            if (e.getSource() == addButton ||
                    (e.getSource() instanceof JTextField && addButton.isEnabled())) {
                String selectedKey = (String) keyComboBox.getSelectedItem();
                // These checks repeat the rules in updateButtonStates and throw if an action
                // arrives in a state those rules disallow.
                if (!isKeyUnused()) {
                    throw new IllegalStateException(selectedKey + " is already used for another preset.");
                }
                if (!isNameUnique()) {
                    throw new IllegalStateException("You can't update/add (name is null or already used)");
                }
                // A blank width or level is stored as 0, because applyChanges casts every cell to
                // Number.
                fillNullLevels();
                tableModel.addRow(new Object[]{keyComboBox.getSelectedItem(), presetNameField.getText(), widthField.getValue(), levelField.getValue()});
                int newRow = tableModel.getRowCount() - 1;
                // Selecting the appended row lets sortPresets find it again after sorting and load
                // it into the form.
                presetTable.changeSelection(newRow, NO_ROW, false, false);
                sortPresets();
            } else if (e.getSource() == removeButton) {
                if (getSelectedRowIndex() == -1) {
                    throw new IllegalStateException("Cannot remove: nothing selected.");
                } else {
                    // Reset before removal, so the selection change caused by removeRow does not
                    // compare the form against a deleted row or open the discard prompt.
                    lastSelectedRow = NO_ROW;
                    tableModel.removeRow(getSelectedRowIndex());
                    presetNameField.setText("");
                    widthField.setValue(null);
                    levelField.setValue(null);
                    presetTable.clearSelection();
                    updateButtonStates();
                }
            }

        } else if (getSelectedRowIndex() != NO_ROW) {
            if (!isKeyValidForUpdate()) {
                throw new IllegalStateException("You can't update/add (FKey is invalid or already used)");
            } else if (!isNameValidForUpdate()) {
                throw new IllegalStateException("You can't update/add (name is null or is already used)");
            }
            fillNullLevels();
            tableModel.setValueAt(keyComboBox.getSelectedItem(), getSelectedRowIndex(), KEY_COLUMN);
            tableModel.setValueAt(presetNameField.getText(), getSelectedRowIndex(), NAME_COLUMN);
            tableModel.setValueAt(widthField.getValue(), getSelectedRowIndex(), WIDTH_COLUMN);
            tableModel.setValueAt(levelField.getValue(), getSelectedRowIndex(), LEVEL_COLUMN);
            // Reloads the form from the updated row, which sets lastSelectedRow to it. sortPresets
            // then follows the row to its sorted position.
            loadPresetIntoFields(getSelectedRowIndex());
            sortPresets();

        } else {
            throw new IllegalStateException("Something must be selected if this button is enabled");
        }
    }

    private boolean containsPresetKey(String functionKey) {
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            if (functionKey.equals(tableModel.getValueAt(i, KEY_COLUMN))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Width and level fields left empty become 0.
     */
    private void fillNullLevels() {
        if (widthField.getValue() == null) {
            widthField.setValue(new Integer(0));
        }
        if (levelField.getValue() == null) {
            levelField.setValue(new Integer(0));
        }
    }

    /**
     * Does nothing when the row is already the loaded one. Otherwise it compares the form with the
     * last loaded row, and if any value differs it asks whether to discard the edits. Answering No
     * selects the old row again and keeps the edits. The selection event from that step returns
     * early here, because the row then equals lastSelectedRow. Any other answer loads the new row.
     */
    private void selectPresetRow(int rowToSelect) {
        if (lastSelectedRow == rowToSelect) {
            return;
        }

        String selectedKey = (String) keyComboBox.getSelectedItem();
        String selectedName = presetNameField.getText();
        Number selectedLevel = (Number) levelField.getValue();
        Number selectedWidth = (Number) widthField.getValue();

        if (lastSelectedRow != NO_ROW && (valuesDiffer(getTableValue(lastSelectedRow, KEY_COLUMN), selectedKey) || valuesDiffer(getTableValue(lastSelectedRow, NAME_COLUMN), selectedName) || valuesDiffer(getTableValue(lastSelectedRow, LEVEL_COLUMN), selectedLevel) || valuesDiffer(getTableValue(lastSelectedRow, WIDTH_COLUMN), selectedWidth))) {
            int result = MultiMonitorOptionDialog.showConfirmDialog(SwingUtilities.getRoot(
                    WindowLevelPresetPane.this), Messages.getMessage("DiscardChanges.Dialog.Message"), Messages.getMessage("DiscardChanges.Dialog.Title"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (result == JOptionPane.NO_OPTION) {
                presetTable.getSelectionModel().setSelectionInterval(lastSelectedRow, lastSelectedRow);
                return;
            }
        }

        loadPresetIntoFields(rowToSelect);
    }

    /**
     * A null on either side counts as no change. For example, a cleared width field compared with
     * 400 does not trigger the discard prompt.
     */
    private static boolean valuesDiffer(Object value1, Object value2) {
        if (value1 == null || value2 == null) {
            return false;
        }
        return !value1.equals(value2);
    }

    /**
     * When row selection is not allowed, which happens after setAllEnabled(false), all three
     * buttons are disabled. Add needs an unused key and a non-empty, unused name. Update needs a
     * selected row plus a key and name that are either that row's own or unused. Remove needs only
     * a selected row.
     */
    private void updateButtonStates() {
        boolean rowAllowed = presetTable.getRowSelectionAllowed();
        boolean rowSelected = getSelectedRowIndex() != NO_ROW;
        boolean canUpdate = rowAllowed && rowSelected && isNameValidForUpdate() && isKeyValidForUpdate();
        boolean canAdd = rowAllowed && isKeyUnused() && isNameUnique();
        boolean canRemove = rowAllowed && rowSelected;
        addButton.setEnabled(canAdd);
        updateButton.setEnabled(canUpdate);
        removeButton.setEnabled(canRemove);
    }

    @Override
    public void setAllEnabled(boolean enabled) {
        super.setAllEnabled(enabled);
        presetTable.setRowSelectionAllowed(enabled);
        updateButtonStates();
    }

    /**
     * A row may keep its own key. With the F5 row selected and F5 chosen in the combo, this
     * returns true even though F5 is already in the table.
     */
    private boolean isKeyValidForUpdate() {
        return ((String) keyComboBox.getSelectedItem()).equals(getSelectedKey()) || isKeyUnused();
    }

    private boolean isNameValidForUpdate() {
        // getSelectedName returns null for an empty label, so an empty name never counts as the
        // row's own name. It falls through to isNameUnique, which rejects it.
        return presetNameField.getText().equals(getSelectedName()) || isNameUnique();
    }

    private boolean isKeyUnused() {
        return !containsPresetKey((String) keyComboBox.getSelectedItem());
    }

    private boolean isNameUnique() {
        String name = presetNameField.getText();
        if (presetNameField.getText().equals("")) { // you can't have an empty string as a name
            return false;
        }
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            // Names are compared exactly and with case, so "Lung" and "lung" count as different
            // names.
            if (((String) tableModel.getValueAt(i, NAME_COLUMN)).equals(name)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A row index of 0 or more selects that row and copies its cells into the form. NO_ROW clears
     * both the selection and the form. Either way, the buttons are then refreshed and
     * lastSelectedRow records the table's actual selection.
     */
    private void loadPresetIntoFields(int selectedRow) {
        if (selectedRow > NO_ROW) {
            presetTable.getSelectionModel().setSelectionInterval(
                    selectedRow, selectedRow);
            keyComboBox.setSelectedItem(getSelectedKey());
            presetNameField.setText(getSelectedName());
            widthField.setValue(getSelectedWidth());
            levelField.setValue(getSelectedLevel());
        } else {
            presetTable.clearSelection();
            presetNameField.setText("");
            widthField.setValue(null);
            levelField.setValue(null);
        }
        updateButtonStates();
        lastSelectedRow = presetTable.getSelectedRow();
    }

    private int getSelectedRowIndex() {
        return presetTable.getSelectedRow();
    }

    private String getSelectedKey() {
        return (String) getSelectedValue(KEY_COLUMN);
    }

    private String getSelectedName() {
        String label = (String) getSelectedValue(NAME_COLUMN);
        // Maps an empty label to null, so that it never equals the name field's text.
        return label != null && label.equals("") ? null : label;
    }

    private Number getSelectedLevel() {
        return (Number) getSelectedValue(LEVEL_COLUMN);
    }

    private Number getSelectedWidth() {
        return (Number) getSelectedValue(WIDTH_COLUMN);
    }

    private Object getSelectedValue(int column) {
        int selectedRow = getSelectedRowIndex();
        if (selectedRow == NO_ROW) {
            return null;
        }
        return getTableValue(selectedRow, column);
    }

    private Object getTableValue(int row, int column) {
        return tableModel.getValueAt(row, column);
    }

    /**
     * Scans F1 to F12 without regard to case, so "f7" maps to VK_F7. Text that matches none of
     * these keys gives -1.
     */
    private static int keyCodeOf(String keyText) {
        for (int i = KeyEvent.VK_F1; i <= KeyEvent.VK_F12; i++) {
            if (keyText.equalsIgnoreCase(KeyEvent.getKeyText(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * These static helpers let the anonymous listeners and the comparator call this pane's private
     * members.
     */
    public static void refreshButtons(WindowLevelPresetPane wlPresetPane) {
        wlPresetPane.updateButtonStates();
    }

    public static int compareKeyNamesOf(WindowLevelPresetPane wlPresetPane, String value1, String value2) {
        return wlPresetPane.compareKeyNames(value1, value2);
    }

    public static JTable getPresetTable(WindowLevelPresetPane wlPresetPane) {
        return wlPresetPane.presetTable;
    }

    public static void selectPresetRowOf(WindowLevelPresetPane wlPresetPane, int selectedRow) {
        wlPresetPane.selectPresetRow(selectedRow);
    }
}
