/*
 * Enum-like task property keys. Fixed instances are built from a name, and custom ones wrap a
 * ModelProperty and take its name. Every constructor registers the instance in EnumInstanceMap
 * under its name. fromName and toString both go through that map, so a name resolves to whatever
 * the map holds for it.
 */
package MelvaVo;

import com.syrobex.datamodels.ModelProperty;
import com.syrobex.tools.lib.EnumInstanceMap;

/**
 * The properties of a task object. Custom properties can be created from a {@code ModelProperty}.
 */
public class TaskProperty
{
    public static final TaskProperty DONE = new TaskProperty("Done");
    public static final TaskProperty START_TIME = new TaskProperty("StartTime");
    public static final TaskProperty LAST_ACTIVE_TIME = new TaskProperty("LastActiveTime");
    public static final TaskProperty PROGRESS_MESSAGE = new TaskProperty("ProgressMessage");
    public static final TaskProperty MESSAGE = new TaskProperty("Message");
    public static final TaskProperty PROGRESS_VISIBLE = new TaskProperty("ProgressVisible");
    public static final TaskProperty CANCELLED = new TaskProperty("Cancelled");
    public static final TaskProperty PROGRESS = new TaskProperty("Progress");
    public static final TaskProperty TASK_STATUS = new TaskProperty("TaskStatus");

    private final String name;
    /**
     * Null for the built-in constants; isCustom() relies on this to tell custom properties apart.
     */
    private ModelProperty modelProperty;

    private TaskProperty(final String name)
    {
        this(name, null);
    }

    /**
     * Each call registers a new instance, even for a name that is already registered. Which
     * instance the map keeps for a repeated name depends on EnumInstanceMap.
     */
    public TaskProperty(final ModelProperty modelProperty)
    {
        // modelProperty must not be null, since its getName() is called before anything else.
        this(modelProperty.getName(), modelProperty);
    }

    private TaskProperty(final String name, final ModelProperty modelProperty)
    {
        this.name = name;
        this.modelProperty = modelProperty;
        // Registration happens in the constructor, so the static constants are registered during
        // class initialization, and fromName can find them only after that.
        EnumInstanceMap.register(this.name, this);
    }

    public boolean isCustom()
    {
        return this.modelProperty != null;
    }

    public static TaskProperty fromName(final String name)
    {
        return (TaskProperty)EnumInstanceMap.lookup(TaskProperty.class, name);
    }

    public ModelProperty getModelProperty()
    {
        return this.modelProperty;
    }

    @Override
    public String toString()
    {
        return EnumInstanceMap.toString(this);
    }
}
