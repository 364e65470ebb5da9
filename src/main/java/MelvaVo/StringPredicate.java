/*
 * A yes-or-no test on a single string.
 */
package MelvaVo;

public interface StringPredicate
{
    public abstract boolean test(String s);
}
