/*
 * Exposes a key, its value, and whether the pair is valid.
 */
package MelvaVo;

public interface KeyedValue
{
    Object getKey();
    Object getValue();
    boolean isValid();
}
