package MelvaVo;

import java.awt.event.KeyListener;

import javax.swing.KeyStroke;

/**
 * Register for key events and specify which key codes should be passed to which key listener.
 */
public interface KeyBindingRegistry extends KeyListener
{
    /**
     * Add a key listener for a specified key stroke.
     * @param keyStroke the key stroke for which to register interest
     * @param listener the listener that should receive events
     */
    void addKeyBinding(KeyStroke keyStroke, KeyListener listener);
}
