/*
 * Stages of the chained save in SequenceProtocolManager.refreshAll, in the order they run.
 */
package MelvaVo;

public enum RefreshStep {
    REFRESH_VIEWS,
    REFRESH_STEPS,
    REFRESH_PROTOCOLS;
}
