package MelvaVo;

import java.awt.Event;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * The viewer's fixed keyboard shortcuts and the key strokes that trigger them.
 */
public enum KeyboardShortcut {
    /**
     * Ctrl+P. The key stroke is made once and shared by every caller.
     */
    PRINT(KeyStroke.getKeyStroke(KeyEvent.VK_P, Event.CTRL_MASK));

    private final KeyStroke keyStroke;

    KeyboardShortcut(KeyStroke keyStroke) {
        this.keyStroke = keyStroke;
    }

    public KeyStroke getKeyStroke() {
        return keyStroke;
    }
}
