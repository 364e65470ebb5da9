package MelvaVo;

import javax.swing.JButton;

/**
 * State of one login option: its message, session and button.
 */
public interface LoginState {
    void reset();

    void setEnabled(boolean enabled);

    String getMessage();

    SessionInfo getSessionInfo();

    JButton getButton();
}
