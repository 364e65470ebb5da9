package MelvaVo;

import java.util.EventObject;

/**
 * Event that carries a SessionStudy along with its source.
 */
public class SelectionEvent extends EventObject
{
    private final SessionStudy data;

    public SelectionEvent(Object source, SessionStudy data)
    {
        super(source);
        this.data = data;
    }

    public SessionStudy getData()
    {
        return data;
    }
}
