/*
 * Callback interface for showing item lists, status objects, messages and errors, and for asking
 * the user a yes-or-no confirmation.
 */
package MelvaVo;

import GuiUtilities.Util.StatusMessage;

import java.util.List;

public interface StatusDisplay {
    void displayItems(List names, List values);

    void displayStatus(StatusMessage status);

    void displayMessage(String message);

    boolean confirm(String title, String message);

    void displayError(String message);
}
