package MelvaVo;

import java.util.EventObject;

/**
 * A change of the frame of reference shown: the study UID it concerns and, when it concerns one
 * film box, that film box.
 */
public class ModeChangedEvent extends EventObject {
    private final String name;
    private final FilmBox payload;

    public ModeChangedEvent(Object source, String name, FilmBox payload) {
        super(source);
        this.name = name;
        // A null payload means the change concerns the whole study rather than one film box.
        this.payload = payload;
    }

    public String getName() {
        return name;
    }

    public boolean hasPayload() {
        return payload != null;
    }

    public FilmBox getPayload() {
        return payload;
    }
}
