/*
 * Contract for combining two strings into one formatted string.
 */
package MelvaVo;

public interface PairNameFormatter {

  public String format(String first, String second);
}
