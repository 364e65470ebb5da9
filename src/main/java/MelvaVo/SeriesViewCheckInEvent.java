package MelvaVo;

import java.util.EventObject;

/**
 * getSource returns the FilmBox as a plain Object.
 */
public class SeriesViewCheckInEvent extends EventObject {

    /**
     * Creates a new event whose source is the given film box.
     */
    public SeriesViewCheckInEvent(FilmBox sender) {
        // EventObject rejects a null source with IllegalArgumentException.
        super(sender);
    }
}
