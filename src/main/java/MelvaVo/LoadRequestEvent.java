/*
 * A window-sourced event that carries a load request type and an optional Viewer frame; subclasses
 * decide which loader createLoader builds.
 */
package MelvaVo;

import com.syrobex.viewer.mainframe.load.LoadRequestType;

import java.awt.Window;
import java.util.EventObject;

public abstract class LoadRequestEvent extends EventObject {
    private final LoadRequestType requestType;
    /**
     * Null until setFrame assigns it.
     */
    private Viewer frame;

    public LoadRequestEvent(final Window window, final LoadRequestType requestType) {
        super(window);
        this.frame = null;
        this.requestType = requestType;
    }

    public LoadRequestType getRequestType() {
        return this.requestType;
    }

    public abstract PredicateSource createLoader();

    public Viewer getFrame() {
        return this.frame;
    }

    public void setFrame(final Viewer frame) {
        this.frame = frame;
    }
}
