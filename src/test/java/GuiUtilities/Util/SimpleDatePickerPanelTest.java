/*
 * Drives SimpleDatePickerPanel on the event thread. One test types a character into the panel's
 * formatted field and checks what the modification listener receives. The other clicks the panel's
 * button while the panel sits in a dialog and waits for a CalendarPicker window to show.
 */
package GuiUtilities.Util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class SimpleDatePickerPanelTest {

    @Test
    void aTypedKeyTellsTheListenerTheTextWithTheKeyInIt() throws Exception {
        final List<String> told = new ArrayList<String>();
        SwingUtilities.invokeAndWait(() -> {
            SimpleDatePickerPanel panel = new SimpleDatePickerPanel("Date", false);
            panel.setGuiModificationListener(told::add);
            JFormattedTextField field = null;
            // The formatted field is found among the panel's direct children; if there were
            // several, the last match would win.
            for (int i = 0; i < panel.getComponentCount(); i++) {
                if (panel.getComponent(i) instanceof JFormattedTextField) {
                    field = (JFormattedTextField) panel.getComponent(i);
                }
            }
            field.setText("2021-03-0");
            field.setCaretPosition(field.getText().length());
            // A key-typed event redispatched to the field goes through the field's normal key
            // handling, so the character is inserted at the caret, which was placed at the end.
            KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(field, new KeyEvent(field, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, '7'));
            assertEquals("2021-03-07", field.getText());
        });
        // An empty task flushes anything the panel queued on the event thread, so the listener has
        // been told before the list is read. Exactly one entry is expected, so the earlier setText
        // is expected not to notify.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(List.of("2021-03-07"), told);
    }

    @Test
    void theCalendarOpensFromAPanelInsideADialog() throws Exception {
        final JButton[] button = new JButton[1];
        SwingUtilities.invokeAndWait(() -> {
            SimpleDatePickerPanel panel = new SimpleDatePickerPanel("Date", false);
            new JDialog().getContentPane().add(panel);
            for (int i = 0; i < panel.getComponentCount(); i++) {
                if (panel.getComponent(i) instanceof JButton) {
                    button[0] = (JButton) panel.getComponent(i);
                }
            }
        });
        // The click is queued with invokeLater so this thread stays free to poll while the click,
        // and any window it opens, runs on the event thread.
        SwingUtilities.invokeLater(button[0]::doClick);
        boolean shown = false;
        // Polls up to 50 times, 100 ms apart, about five seconds in all, for a showing
        // CalendarPicker.
        for (int i = 0; i < 50 && !shown; i++) {
            Thread.sleep(100);
            shown = Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof CalendarPicker && w.isShowing());
        }
        // The pickers are disposed before asserting, so even a failing run leaves no picker window
        // open for later tests.
        SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof CalendarPicker).forEach(Window::dispose));
        assertTrue(shown);
    }
}
