/*
 * Reminder answers: never ask again, or ask next session.
 */
package MelvaVo;

public enum ReminderChoice {
    NEVER, NEXT_SESSION
}
