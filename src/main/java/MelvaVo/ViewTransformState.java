/*
 * Holds a view's pan offset, inversion flag, zoom and last-update time. Every field is guarded by
 * the instance's monitor, so each getter and setter sees whole values across threads. New
 * instances start from reset's values, and copyFrom transfers a consistent snapshot from another
 * instance.
 */
package MelvaVo;

public class ViewTransformState
{
    private double panX;
    private double panY;
    private boolean inverted;
    private long lastUpdated;

    /**
     * Zoom value
     */
    private double zoom;

    public ViewTransformState()
    {
        reset();
    }

    public void copyFrom(ViewTransformState src)
    {
        double srcPanX;
        double srcPanY;
        boolean srcInverted;
        long srcLastUpdated;
        double srcZoom;

        // Reads all five values under src's lock before assigning them, so this object receives
        // one consistent snapshot of src. Copying from itself works because the two locks are taken in turn.
        synchronized (src)
        {
            srcPanX = src.panX;
            srcPanY = src.panY;
            srcInverted = src.inverted;
            srcLastUpdated = src.lastUpdated;
            srcZoom = src.zoom;
        }

        // The two locks are held one after the other, never together, so two states copying from
        // each other at the same time cannot deadlock on lock order.
        synchronized (this)
        {
            panX = srcPanX;
            panY = srcPanY;
            inverted = srcInverted;
            lastUpdated = srcLastUpdated;
            zoom = srcZoom;
        }
    }

    public synchronized void reset()
    {
        panX = 0;
        panY = 0;
        inverted = false;
        lastUpdated = 0;
        zoom = -1;
    }

    public synchronized double getPanX()
    {
        return panX;
    }

    public synchronized double getPanY()
    {
        return panY;
    }

    public synchronized boolean isInverted()
    {
        return inverted;
    }

    public synchronized long getLastUpdated()
    {
        return lastUpdated;
    }

    public synchronized double getZoom()
    {
        return zoom;
    }

    /**
     * Both coordinates change under one lock, so a reader never sees x from one call and y from
     * another.
     */
    public synchronized void setPan(double x, double y)
    {
        this.panX = x;
        this.panY = y;
    }

    /**
     * Nothing else in the class advances lastUpdated; the other setters leave it unchanged.
     */
    public synchronized void setLastUpdated(long newTime)
    {
        lastUpdated = newTime;
    }

    public synchronized void setInverted(boolean inverted)
    {
        this.inverted = inverted;
    }

    public synchronized void setZoom(double zoom)
    {
        this.zoom = zoom;
    }
}
