package MelvaVo;

import javax.swing.JButton;

/**
 * State of one login option: its focus, its controls, its validation message (empty when valid),
 * what was entered and its button.
 */
public interface LoginState {
    void requestFocus();

    void setControlsEnabled(boolean enabled);

    String validate();

    ConnectionInfo getConnectionInfo();

    JButton getDefaultButton();
}
