package MelvaVo;

import java.util.EventObject;

/**
 * getSource returns the FilmBox as a plain Object.
 */
public class ViewerEvent4 extends EventObject {

    /**
     * Creates a new event whose source is the given film box.
     */
    public ViewerEvent4(FilmBox sender) {
        super(sender);
    }
}
