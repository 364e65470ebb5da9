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
    private final int mVolumeDataPixelValueShift;
    private final double mCompressionFraction;
    private final DicomVolumeBounds mDicomVolumeBounds;
    private final String mClientId;
    private final String mUsername;
    private final String mSessionId;
    private final UUID mConnectionId;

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
}
