/*
 * Fixed set of four task states with display labels; the private constructor means only these
 * instances exist, so states compare with ==.
 */
package MelvaVo;

public class TaskState
{
    public static final TaskState pending = new TaskState("Pending");
    public static final TaskState active = new TaskState("Active");
    public static final TaskState done = new TaskState("Done");
    public static final TaskState cancelled = new TaskState("Cancelled");
    private final String label;

    private TaskState(String label)
    {
        this.label = label;
    }

    public String getLabel()
    {
        return label;
    }

    public String toString()
    {
        return label;
    }
}
