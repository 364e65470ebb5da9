/*
 * An event whose source is a Viewer, returned already typed by getViewer.
 */
package MelvaVo;

import java.util.EventObject;

public class ViewerStateEvent extends EventObject {
    public ViewerStateEvent(Viewer source) {
        super(source);
    }

    public Viewer getViewer() {
        return (Viewer)getSource();
    }
}
