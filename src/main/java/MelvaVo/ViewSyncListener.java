/*
 * Callbacks told, with a boolean, when the primary or secondary state changes.
 */
package MelvaVo;

public interface ViewSyncListener {
    void onPrimaryChanged(boolean active);
    
    void onSecondaryChanged(boolean active);
}
