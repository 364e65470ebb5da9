/*
 * Checks that Escape in the filter header's text field fires the filter values held before
 * editing. This holds even after Enter has already fired a change and the text was typed back to
 * its starting value.
 */
package com.syrobex.lib.guiutilities.table.filterheader;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class TextFieldFilterHeaderEditorTest {

    private static void press(JTextField field, int keyCode) {
        // A pressed event with no key character, handed straight to each key listener rather than
        // posted to the event queue.
        KeyEvent event = new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, keyCode, KeyEvent.CHAR_UNDEFINED);
        for (KeyListener listener : field.getKeyListeners()) {
            listener.keyPressed(event);
        }
    }

    /** A change fired while typing is taken back by Escape, even when the text was typed back first. */
    @Test
    void escapeRestoresTheFilterFiredWhileEditing() throws Exception {
        List<List> fired = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            TextFieldFilterHeaderEditor editor = new TextFieldFilterHeaderEditor(null);
            editor.setFilterListener(event -> fired.add(event.getFilterValues()));
            JTextField field = (JTextField) editor.getComponent();
            editor.setFilterValues(Arrays.asList("a"));
            editor.prepareHeaderEditor(null);

            field.setText("ab");
            // Enter fires ab. Typing a back and pressing Escape must then fire the starting value
            // a once more.
            press(field, KeyEvent.VK_ENTER);
            field.setText("a");
            press(field, KeyEvent.VK_ESCAPE);
        });

        assertEquals(Arrays.asList(Arrays.asList("ab"), Arrays.asList("a")), fired);
    }
}
