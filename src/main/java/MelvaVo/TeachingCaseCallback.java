/*
 * Single-method callback; onDone is called to signal completion.
 */
package MelvaVo;

public interface TeachingCaseCallback {
   void onDone();
}
