/*
 * Stages of one disc burn, shared through BurnListener's atomic reference.
 */
package MelvaVo;

public enum BurnState {
   NOT_STARTED,
   STARTED,
   BURNING,
   CANCELLED,
   FAILED,
   SUCCESS
}
