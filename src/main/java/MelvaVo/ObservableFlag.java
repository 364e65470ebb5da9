/*
 * Boolean flag that notifies its single listener, if one is set, only when the value actually
 * changes.
 */
package MelvaVo;

public class ObservableFlag {
    private boolean enabled = false;
    private RepaintListener listener;

    public ObservableFlag(boolean startEnabled) {
        enabled = startEnabled;
    }

    public void setListener(RepaintListener l) {
        listener = l;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean b) {
        // Setting the current value again returns here without any notice.
        if (b == enabled) {
            return;
        }
        enabled = b;
        notifyListener();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onChanged();
        }
    }

}
