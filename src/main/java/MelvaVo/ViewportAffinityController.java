/*
 * Declares viewport affinity checks: enabled, bypassed and locking flags, listener registration,
 * verification by series or UID with optional error display, overlay manager access and key
 * binding registration.
 */
package MelvaVo;

public interface ViewportAffinityController {
    boolean isViewportAffinityEnabled();
    boolean isViewportAffinityBypassed();
    void addViewportAffinityListener(final ViewSyncListener listener);
    boolean verifyViewportAffinity(final ImageSeries targetContext, final ImageSeries viewportContext, final boolean displayError);
    boolean verifyViewportAffinity(final String targetSeriesUid, final ImageSeries viewportContext, final boolean displayError);
    boolean isViewportLockingEnabled();
    OverlayManager getOverlayManager();
    void registerKeyListener(KeyBindingRegistry keyBindingRegistry);
}
