/*
 * An event that carries only its source object and no other data.
 */
package MelvaVo;

import java.util.EventObject;

public class SeriesGroupingChangeEvent
        extends EventObject
{
    public SeriesGroupingChangeEvent(Object source)
    {
        super(source);
    }
}
