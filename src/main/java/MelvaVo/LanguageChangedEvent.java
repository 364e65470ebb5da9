package MelvaVo;

import java.util.EventObject;

/**
 * Sent through the application's ExceptionDispatcher when the login window switches to another
 * language, so that open components can relabel themselves.
 */
public class LanguageChangedEvent extends EventObject {
    /**
     * EventObject throws IllegalArgumentException for a null source.
     */
    public LanguageChangedEvent(Object source) {
        super(source);
    }
}
