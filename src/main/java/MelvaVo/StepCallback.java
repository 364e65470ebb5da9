/*
 * Receives stepping results: the corner index reached, or reaching either end.
 */
package MelvaVo;

public interface StepCallback {
  void onStepTo(final int nextStep);

  void onReachedStart();

  void onReachedEnd();
}
