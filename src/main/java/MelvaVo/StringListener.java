/*
 * Callback for string messages, with NO_OP as a shared implementation that ignores every message.
 */
package MelvaVo;

public interface StringListener {
    public static final StringListener NO_OP = new StringListener() {
        @Override
        public void onMessage(String str) {
        }
    };

    void onMessage(String str);
}
