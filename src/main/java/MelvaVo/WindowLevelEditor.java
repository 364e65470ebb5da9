/*
 * Editor for a window width and level pair, shown as two number fields labelled Width and Level in
 * one row. Both fields start disabled and report key input through the inherited key filter to the
 * callback. getValue reads the fields back as a ViewWindowLevel built from width and centre, and
 * setValue fills them from one. isValid always returns true.
 */
package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;

import com.syrobex.viewer.layout.protocol.ViewWindowLevel;

import java.awt.GridBagLayout;
import java.text.NumberFormat;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class WindowLevelEditor extends SpinnerFields {
    private static final String WIDTH_LABEL = "Width: ";
    private static final String LEVEL_LABEL = "Level: ";
    private final JComponent panel;
    private final JFormattedTextField levelField;
    private final JFormattedTextField widthField;

    public WindowLevelEditor(ValueChangeCallback listener) {
        // Both fields must exist before buildPanel places them, so they are created first.
        this.levelField = createField(listener);
        this.widthField = createField(listener);
        this.panel = buildPanel();
        setEnabledState(false);
    }

    @Override
    public void setEnabledState(boolean enabled) {
        levelField.setEnabled(enabled);
        widthField.setEnabled(enabled);
    }

    @Override
    public ViewWindowLevel getValue() {
        // JFormattedTextField returns its last committed value, not the text being typed, so a
        // field still holds the seeded 0 until an edit is committed.
        Number value = (Number) levelField.getValue();
        return ViewWindowLevel.createFromWidthCentre(((Number) widthField.getValue()).doubleValue(), value.doubleValue());
    }

    public void setWindowLevel(ViewWindowLevel level) {
        // The centre goes into the level field and the width into the width field, mirroring
        // getValue.
        levelField.setValue(level.getWindowLevel().getCentre());
        widthField.setValue(level.getWindowLevel().getWidth());
    }

    @Override
    public JComponent getComponent() {
        return panel;
    }

    private JFormattedTextField createField(ValueChangeCallback listener) {
        JFormattedTextField field = new JFormattedTextField(NumberFormat.getInstance());
        field.setColumns(6);
        // Seeded with 0 so that getValue has a Number before any input.
        field.setValue(0);
        field.addKeyListener(createKeyFilter(listener));
        return field;
    }

    private JComponent buildPanel() {
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        panel.setLayout(new GridBagLayout());
        // Anchor 17 is the GridBagConstraints.WEST value, so each item sits at the left of its
        // cell.
        GridBagBuilder builder = new GridBagBuilder().setAnchor(17);
        int column = 0;
        // Columns 0 to 3 hold the width label, width field, level label and level field, in that
        // order.
        panel.add(new JLabel(WIDTH_LABEL), builder.setLocation(column++, 0).setInsets(0, 3, 0, 5).setFill(0, 0.1, 0.0).getConstraints());
        panel.add(widthField, builder.setLocation(column++, 0).setFill(0, 0.1, 0.0).setInsets(0, 2, 0, 10).getConstraints());
        panel.add(new JLabel(LEVEL_LABEL), builder.setLocation(column++, 0).setFill(0, 0.1, 0.0).getConstraints());
        panel.add(levelField, builder.setLocation(column++, 0).setFill(0, 0.1, 0.0).setInsets(0, 2, 0, 5).getConstraints());
        return panel;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void setValue(Object value) {
        setWindowLevel((ViewWindowLevel) value);
    }
}
