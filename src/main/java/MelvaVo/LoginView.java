/*
 * Contract for a login window: show, hide and dispose it, expose its AWT component and progress
 * window, and register a callback for its result.
 */
package MelvaVo;

import java.awt.Component;

public abstract interface LoginView
{
    public abstract void show();

    public abstract void hide();

    public abstract void dispose();

    public abstract Component getComponent();

    public abstract ProgressWindow getLockToken();

    public abstract void setResultHandler(Callback callback);
}
