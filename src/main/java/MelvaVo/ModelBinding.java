package MelvaVo;

/**
 * Holds a Series2 and its LoadStatus together; neither is checked for null.
 */
public class ModelBinding
{
    private final Series2 model;
    private final LoadStatus listener;

    public ModelBinding(Series2 model, LoadStatus listener)
    {
        this.model = model;
        this.listener = listener;
    }

    public Series2 getModel()
    {
        return model;
    }

    public LoadStatus getListener()
    {
        return listener;
    }
}
