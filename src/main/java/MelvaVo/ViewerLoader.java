package MelvaVo;

import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.viewer.mainframe.load.LoadRequestType;

import java.util.List;

/**
 * Loads items into a viewer: a new request of a given type, or an addition to the current one.
 * Each call returns what cancels it.
 */
public interface ViewerLoader {

    /**
     * Starts a new request of the given type; the returned Cancellable stops it.
     */
    Cancellable load(Viewer viewer, LoadRequestType requestType, List items, List context);

    /**
     * Adds the items to the viewer's current request instead of starting a new one.
     */
    Cancellable load(Viewer viewer, List items, List context);
}
