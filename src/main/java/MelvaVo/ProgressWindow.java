/*
 * Progress display contract: showProgress sets the step count, stepProgress advances it,
 * hideProgress closes it, and getComponent exposes the underlying AWT component.
 */
package MelvaVo;

import java.awt.Component;

public interface ProgressWindow
{
    void showProgress(int max);

    void stepProgress(String message);

    void dispose();

    void showMessage(String title, String message);

    void hideProgress();

    Component getComponent();
}
