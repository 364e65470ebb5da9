/*
 * Names the thread a task runs on, either the event dispatch thread or a background thread, with a
 * check for each.
 */
package MelvaVo;

public enum TaskThread {
    EDT, BACKGROUND;

    public boolean isEdtTask() {
        return this == EDT;
    }

    public boolean isBackgroundTask() {
        return this == BACKGROUND;
    }

}
