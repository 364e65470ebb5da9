/*
 * Single-method contract that turns any value object into a display string.
 */
package MelvaVo;

public interface ValueFormatter {

  public String format(Object value);

}
