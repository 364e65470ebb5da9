/*
 * An empty marker type; LoginPanel treats a selected item of this type as offline work.
 */
package MelvaVo;

public interface OfflineOption { }
