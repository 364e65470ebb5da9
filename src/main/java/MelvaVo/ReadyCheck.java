/*
 * A single yes-or-no readiness query for whatever object implements it.
 */
package MelvaVo;

public interface ReadyCheck
{
    boolean isReady();
}
