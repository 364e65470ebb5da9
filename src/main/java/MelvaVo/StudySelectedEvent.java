package MelvaVo;

import java.util.EventObject;

/**
 * Fired when the user selects a study, from the component (an image view or a thumbnail) where
 * it was selected.
 */
public class StudySelectedEvent extends EventObject {
    /**
     * EventObject rejects a null source with IllegalArgumentException.
     */
    public StudySelectedEvent(Object source) {
        super(source);
    }
}
