package MelvaVo;

import java.awt.Component;

/**
 * Supports injection from tests to mock the dialogue boxes that block the test thread to increase testability
 */
public interface MessageDisplay {
    /**
     * messageType takes a JOptionPane message type, such as ERROR_MESSAGE.
     */
    void showMessage(Component parentComponent, Object message, String title, int messageType);
}
