package Viewer.Gui.ViewingArea;

import MelvaVo.ViewedStatusManager;

public enum NullViewedStatusManager implements ViewedStatusManager {
    INSTANCE;

    /**
     * Always reports that no status was updated.
     */
    public boolean updateStatus() {
        return false;
    }
}
