/*
 * Declares a single no-argument execute callback with no result.
 */
package MelvaVo;

public interface Executable {
  public void execute();
}
