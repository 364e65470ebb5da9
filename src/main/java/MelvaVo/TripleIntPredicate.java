/*
 * Boolean test over three int arguments, for use as a lambda or callback.
 */
package MelvaVo;

public interface TripleIntPredicate {
    boolean test(int i1, int i2, int i3);
}
