/*
 * A status updater whose update does nothing and always returns false.
 */
package Viewer.Gui.ViewingArea;

import MelvaVo.StatusUpdatable;

public enum NullViewedStatusManager implements StatusUpdatable {
    INSTANCE;

    public boolean updateStatus() {
        return false;
    }
}
