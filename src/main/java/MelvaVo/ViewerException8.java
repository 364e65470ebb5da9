/*
 * Checked exception whose three constructors pass message and cause straight to Exception.
 */
package MelvaVo;

public class ViewerException8 extends Exception {
  public ViewerException8(String s, Throwable cause) {
    super(s, cause);
  }

  public ViewerException8(String s) {
    super(s);
  }

  public ViewerException8(Throwable cause) {
    super(cause);
  }
}
