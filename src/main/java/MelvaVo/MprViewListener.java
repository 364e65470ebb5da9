package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

/**
 * A callback for the MprHandler to report changes to the MPR state.
 */
public interface MprViewListener {
    void onViewChanged(ImageView newView);

    /**
     * Set true when MPR is exited, and false on one-up fallback or reset.
     */
    void setBusy(boolean busy);
}
