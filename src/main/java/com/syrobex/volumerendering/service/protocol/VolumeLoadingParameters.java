/*
 * Immutable holder for the inputs of one volume load: series location and instance UID, sorting
 * algorithm, first and last slice SOP instance UIDs, pixel value shift, compression fraction,
 * volume bounds and the identifiers of the client, user, session and connection. The nested
 * Builder gathers values field by field and then creates an instance, leaving the volume bounds
 * and client id null.
 */
package com.syrobex.volumerendering.service.protocol;

import com.syrobex.volumerendering.lib.client.DicomVolumeBounds;

import java.util.UUID;

public class VolumeLoadingParameters
{

    private final String mSeriesLocation;
    private final String mSeriesInstanceUid;
    private final String mSortingAlgorithm;
    private final String mFirstSliceSopInstanceUid;
    private final String mLastSliceSopInstanceUid;
    /**
     * Held as an int as given; this class attaches no meaning or range to it.
     */
    private final int mVolumeDataPixelValueShift;
    /**
     * Stored unchecked, so any double, including zero, negative values or NaN, passes through.
     */
    private final double mCompressionFraction;
    /**
     * Null whenever the instance comes from Builder.build.
     */
    private final DicomVolumeBounds mDicomVolumeBounds;
    /**
     * Also null when built through Builder, which has no setter for it.
     */
    private final String mClientId;
    private final String mUsername;
    private final String mSessionId;
    private final UUID mConnectionId;

    /**
     * Each argument is stored as the reference passed in, with no validation; null is accepted for
     * every object parameter.
     */
    public VolumeLoadingParameters(String seriesLocation, String seriesInstanceUid, String sortingAlgorithm,
                                   String firstSliceSopInstanceUid, String lastSliceSopInstanceUid,
                                   int volumeDataPixelValueShift, double compressionFraction,
                                   DicomVolumeBounds dicomVolumeBounds, String clientId, String username, String sessionId, UUID connectionId)
    {
        mSeriesLocation = seriesLocation;
        mSeriesInstanceUid = seriesInstanceUid;
        mSortingAlgorithm = sortingAlgorithm;
        mFirstSliceSopInstanceUid = firstSliceSopInstanceUid;
        mLastSliceSopInstanceUid = lastSliceSopInstanceUid;
        mVolumeDataPixelValueShift = volumeDataPixelValueShift;
        mCompressionFraction = compressionFraction;
        mDicomVolumeBounds = dicomVolumeBounds;
        mClientId = clientId;
        mUsername = username;
        mSessionId = sessionId;
        mConnectionId = connectionId;
    }

    public String getSeriesLocation()
    {
        return mSeriesLocation;
    }

    public String getSeriesInstanceUid()
    {
        return mSeriesInstanceUid;
    }

    public String getSortingAlgorithm()
    {
        return mSortingAlgorithm;
    }

    public String getFirstSliceSopInstanceUid()
    {
        return mFirstSliceSopInstanceUid;
    }

    public String getLastSliceSopInstanceUid()
    {
        return mLastSliceSopInstanceUid;
    }

    public int getVolumeDataPixelValueShift()
    {
        return mVolumeDataPixelValueShift;
    }

    public double getCompressionFraction() {
        return mCompressionFraction;
    }

    public DicomVolumeBounds getDicomVolumeBounds() {
        return mDicomVolumeBounds;
    }

    public String getClientId() { return mClientId; }

    public String getUsername()
    {
        return mUsername;
    }

    public String getSessionId()
    {
        return mSessionId;
    }

    public UUID getConnectionId()
    {
        return mConnectionId;
    }

    /**
     * Collects the parameters read back from the wire; the ones not sent (the volume bounds and the
     * client id) stay null.
     */
    public static class Builder
    {
        private String mSeriesLocation;
        private String mSeriesInstanceUid;
        private String mSortingAlgorithm;
        private String mFirstSliceSopInstanceUid;
        private String mLastSliceSopInstanceUid;
        /**
         * Left unset, the shift stays 0 and the compression fraction stays 0.0, the Java field
         * defaults.
         */
        private int mVolumeDataPixelValueShift;
        private double mCompressionFraction;
        /**
         * String and UUID fields left unset stay null in the built instance.
         */
        private String mUsername;
        private String mSessionId;
        private UUID mConnectionId;

        public void setSeriesLocation(String seriesLocation) { mSeriesLocation = seriesLocation; }

        public void setSeriesInstanceUid(String seriesInstanceUid) { mSeriesInstanceUid = seriesInstanceUid; }

        public void setSortingAlgorithm(String sortingAlgorithm) { mSortingAlgorithm = sortingAlgorithm; }

        public void setFirstSliceSopInstanceUid(String firstSliceSopInstanceUid) { mFirstSliceSopInstanceUid = firstSliceSopInstanceUid; }

        public void setLastSliceSopInstanceUid(String lastSliceSopInstanceUid) { mLastSliceSopInstanceUid = lastSliceSopInstanceUid; }

        public void setVolumeDataPixelValueShift(int volumeDataPixelValueShift) { mVolumeDataPixelValueShift = volumeDataPixelValueShift; }

        public void setCompressionFraction(double compressionFraction) { mCompressionFraction = compressionFraction; }

        public void setUsername(String username) { mUsername = username; }

        public void setSessionId(String sessionId) { mSessionId = sessionId; }

        public void setConnectionId(UUID connectionId) { mConnectionId = connectionId; }

        /**
         * Each call creates a new instance from the current field values, so the builder can be
         * changed and built again without affecting earlier results.
         */
        public VolumeLoadingParameters build()
        {
            // The two null arguments fill the dicomVolumeBounds and clientId parameters.
            return new VolumeLoadingParameters(mSeriesLocation, mSeriesInstanceUid, mSortingAlgorithm,
                    mFirstSliceSopInstanceUid, mLastSliceSopInstanceUid, mVolumeDataPixelValueShift,
                    mCompressionFraction, null, null, mUsername, mSessionId, mConnectionId);
        }
    }
}
