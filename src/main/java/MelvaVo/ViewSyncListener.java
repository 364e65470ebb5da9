package MelvaVo;

/**
 * Receives a flag each time the primary or the secondary state changes.
 */
public interface ViewSyncListener {
    void onPrimaryChanged(boolean p0);
    
    void onSecondaryChanged(boolean p0);
}
