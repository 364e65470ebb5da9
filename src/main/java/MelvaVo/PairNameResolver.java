/*
 * Contract for resolving one string from two lookup strings.
 */
package MelvaVo;

public interface PairNameResolver {

  public String resolve(String lookup1, String lookup2);
}
