/*
 * Per-viewport drop feedback: untouched, or the pending drop accepted or rejected.
 */
package MelvaVo;

public enum DropResult {
    NONE,
    DROP_ACCEPTED,
    DROP_REJECTED
}
