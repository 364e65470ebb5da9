package MelvaVo;

/**
 * Holds a SessionSeries and its LoadStatus together; neither is checked for null.
 */
public class ModelBinding
{
    private final SessionSeries model;
    private final LoadStatus listener;

    public ModelBinding(SessionSeries model, LoadStatus listener)
    {
        this.model = model;
        this.listener = listener;
    }

    public SessionSeries getModel()
    {
        return model;
    }

    public LoadStatus getListener()
    {
        return listener;
    }
}
