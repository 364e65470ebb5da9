package MelvaVo;

import java.util.EventObject;

/**
 * Event notification.
 */
public class LanguageSwitchEvent extends EventObject
{
    /**
     * Constructs with specified source.
     */
    public LanguageSwitchEvent(Object source)
    {
        // EventObject throws IllegalArgumentException for a null source.
        super(source);
    }
}
