package MelvaVo;

/**
 * A single-method callback that is handed an MprController.
 */
public interface MprExitListener {
  /**
   * The final modifier does not bind implementations; each may declare the parameter as it likes.
   */
  void onResult(final MprController controller);
}
