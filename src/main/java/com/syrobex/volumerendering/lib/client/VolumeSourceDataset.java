/*
 * Describes a dataset that supplies volume data: it holds a volume data context, validity, bounds,
 * load progress and size, and tells its registered listeners when a context is set or released or
 * a reload is requested.
 */
package com.syrobex.volumerendering.lib.client;

public interface VolumeSourceDataset
{
    public interface Listener
    {
        void volumeDataContextSet(VolumeDataContext vdp);
        void volumeDataContextReleased(VolumeDataContext vdp);
        void requestReload(VolumeSourceDataset vsd);
    }

    void addListener(Listener l);
    void removeListener(Listener l);

    String getInstanceUid();
    void markSourceInvalid();
    boolean isSourceUsable();
    VolumeDataContext getVolumeDataContext();
    void releaseVolumeDataContext();
    DicomVolumeBounds getDicomVolumeBounds();
    void setVolumeDataContext(VolumeDataContext newVolumeDataContext, VolumeLoadingStrategy volumeStrategy);
    void setFractionDone(double d);
    void requestReload();
    long getVolumeSizeInBytes();
    boolean isVolumeRenderingCapable();

}
