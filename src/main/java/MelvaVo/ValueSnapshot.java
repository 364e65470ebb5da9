/*
 * Contract for objects that can return a snapshot value and report whether they hold a value.
 */
package MelvaVo;

public interface ValueSnapshot {
   
   public abstract Object snapshot();
   public abstract boolean hasValue();
}
