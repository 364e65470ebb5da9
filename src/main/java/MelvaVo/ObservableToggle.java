/*
 * Boolean state that reports itself dirty while enabled and calls its single listener only when
 * setEnabled actually changes the value. addListener replaces any earlier listener.
 */
package MelvaVo;

public abstract class ObservableToggle implements ViewStateHolder {
    private StateListener listener = null;
    private boolean enabled = false;

    @Override
    public boolean isDirty() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean b) {
        if (b == enabled) {
            return;
        }

        enabled = b;
        notifyListener();
    }

    @Override
    public void addListener(StateListener l) {
        listener = l;
    }

    public void notifyListener() {
        if (listener != null) {
            listener.onStateChanged();
        }
    }
}
