package MelvaVo;

import java.util.EventObject;

/**
 * The user's date format style changed; its source is the display settings that hold it.
 */
public class DateFormatChangedEvent extends EventObject
{
    public DateFormatChangedEvent(DisplaySettings settings)
    {
        // getSource() returns these settings, which hold the new style.
        super(settings);
    }
}
