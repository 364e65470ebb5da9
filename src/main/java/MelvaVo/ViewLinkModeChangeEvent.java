/*
 * Carries a viewer's change from one view link mode and flag to another, together with synced and
 * locked states, with the viewer as the event source. All values are fixed at construction and
 * read through getters.
 */
package MelvaVo;

import Viewer.Session.ViewLinkMode;

import java.util.EventObject;

public class ViewLinkModeChangeEvent extends EventObject
{
    private final ViewLinkMode newMode;
    private final ViewLinkMode oldMode;
    private final boolean newFlag;
    private final boolean oldFlag;
    private final boolean synced;
    private final boolean locked;
    
    /**
     * Arguments come as old mode, old flag, new mode, new flag, then synced and locked. Swapping
     * the old and new pairs compiles without error because their types match.
     */
    public ViewLinkModeChangeEvent(final Viewer viewer, final ViewLinkMode oldMode, final boolean oldFlag, final ViewLinkMode newMode, final boolean newFlag, final boolean synced, final boolean locked) {
        super(viewer);
        this.newMode = newMode;
        this.newFlag = newFlag;
        this.oldMode = oldMode;
        this.oldFlag = oldFlag;
        this.synced = synced;
        this.locked = locked;
    }
    
    @Override
    public String toString() {
        // Only the mode change appears here; the flags, synced and locked are left out.
        return this.getClass().getName() + "@" + this.hashCode() + ": " + this.oldMode + " -> " + this.newMode;
    }
    
    public ViewLinkMode getNewMode() {
        return this.newMode;
    }
    
    public ViewLinkMode getOldMode() {
        return this.oldMode;
    }
    
    public boolean isNewFlag() {
        return this.newFlag;
    }
    
    public boolean isOldFlag() {
        return this.oldFlag;
    }
    
    public boolean isSynced() {
        return this.synced;
    }
    
    public boolean isLocked() {
        return this.locked;
    }
}
