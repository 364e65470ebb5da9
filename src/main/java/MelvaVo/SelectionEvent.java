package MelvaVo;

import java.util.EventObject;

/**
 * Event that carries a Study2 along with its source.
 */
public class SelectionEvent extends EventObject
{
    private final Study2 data;

    public SelectionEvent(Object source, Study2 data)
    {
        super(source);
        this.data = data;
    }

    public Study2 getData()
    {
        return data;
    }
}
