/*
 * Drives DefaultAwareTextField through the first two children of its component, a check box and a
 * text field: it types into the text field, then calls reset and checks the text, the box and the
 * font.
 */
package com.syrobex.lib.guiutilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * Resetting a default-aware field brings back the default text with the box unticked.
 */
class DefaultAwareTextFieldTest {

    @Test
    void resetLeavesTheBoxUnticked() {
        DefaultAwareTextField field = new DefaultAwareTextField("<Study Description>");
        // The casts rely on the check box being child 0 and the text field child 1; any other
        // order makes them throw ClassCastException.
        JCheckBox checkBox = (JCheckBox) field.getComponent().getComponent(0);
        JTextField textField = (JTextField) field.getComponent().getComponent(1);

        textField.setText("CT HEAD");
        assertTrue(checkBox.isSelected());

        field.reset();
        assertEquals("<Study Description>", field.getText());
        assertFalse(checkBox.isSelected());
        assertTrue(textField.getFont().isItalic());
    }
}
