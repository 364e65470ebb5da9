/*
 * Callback told when a load finishes, with one boolean outcome.
 */
package MelvaVo;

public interface LoadCompletionListener {
    void onCompleted(boolean z);
}
