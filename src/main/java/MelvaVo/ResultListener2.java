package MelvaVo;

/**
 * A single-method callback that is handed an MprController.
 */
public interface ResultListener2 {
  void onResult(final MprController controller);
}
