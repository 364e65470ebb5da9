package MelvaVo;

public class ViewerException6 extends Exception {

  /**
   * Checked exception with only a message and no cause.
   */
  public ViewerException6(String message) {
    super(message);
  }

}
