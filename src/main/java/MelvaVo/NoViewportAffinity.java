/*
 * Singleton ViewportAffinityController that reports affinity, bypass and locking as off, fails
 * every verification, and ignores listener and key registrations. getOverlayManager throws
 * UnsupportedOperationException. ViewportAffinityPlugin.getAffinity returns this controller when
 * it finds no OverlayPresenter.
 */
package MelvaVo;

public enum NoViewportAffinity implements ViewportAffinityController
{
    INSTANCE;

    public boolean isViewportAffinityEnabled()
    {
        return false;
    }

    public void registerKeyListener(KeyBindingRegistry keyBindingRegistry)
    {
        // no-op
    }

    public OverlayManager getOverlayManager()
    {
        throw new UnsupportedOperationException();
    }

    public boolean isViewportAffinityBypassed()
    {
        return false;
    }

    public void addViewportAffinityListener(ViewSyncListener listener)
    {
        // no-op
    }

    public boolean verifyViewportAffinity(ImageSeries base, ImageSeries linked, boolean sameSeriesOnly)
    {
        return false;
    }

    public boolean verifyViewportAffinity(String studyId, ImageSeries linked, boolean sameSeriesOnly)
    {
        return false;
    }

    public boolean isViewportLockingEnabled()
    {
        return false;
    }

}
