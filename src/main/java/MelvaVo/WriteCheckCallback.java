/*
 * Called once the optical drive has been found able to write.
 */
package MelvaVo;

public interface WriteCheckCallback {
  public void onComplete();
}
