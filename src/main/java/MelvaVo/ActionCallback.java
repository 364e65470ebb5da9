/*
 * A callback with one no-argument method, plus a shared NO_OP instance that does nothing.
 */
package MelvaVo;

public interface ActionCallback {

    public static final ActionCallback NO_OP = new ActionCallback() {
        @Override
        public void execute() {
        }
    };

    void execute();
}
