package GuiUtilities.Util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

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
            for (int i = 0; i < panel.getComponentCount(); i++) {
                if (panel.getComponent(i) instanceof JFormattedTextField) {
                    field = (JFormattedTextField) panel.getComponent(i);
                }
            }
            field.setText("2021-03-0");
            field.setCaretPosition(field.getText().length());
            KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(field, new KeyEvent(field, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, '7'));
            assertEquals("2021-03-07", field.getText());
        });
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(List.of("2021-03-07"), told);
    }
}
