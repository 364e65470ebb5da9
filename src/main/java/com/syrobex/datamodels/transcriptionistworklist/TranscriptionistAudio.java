/*
 * Bundles one audio data object and one audio info object in an immutable pair, and bases equality
 * and hashing on both. Either part may be null, and the null checks in hashCode and equals treat
 * two null parts as equal.
 */
package com.syrobex.datamodels.transcriptionistworklist;

/**
 * A tiny wrapper holding both the audio info and audio data.
 */
public class TranscriptionistAudio
{
    private final TranscriptionistAudioData mAudioData;
    private final TranscriptionistAudioInfo mAudioInfo;
    
    public TranscriptionistAudio(final TranscriptionistAudioData oAudioData, final TranscriptionistAudioInfo oAudioInfo)
    {
        mAudioData = oAudioData;
        mAudioInfo = oAudioInfo;
    }

    public TranscriptionistAudioData getAudioData()
    {
        return mAudioData;
    }

    public TranscriptionistAudioInfo getAudioInfo()
    {
        return mAudioInfo;
    }
    
    public int hashCode()
    {
        final int PRIME = 31;
        int result = 1;
        // A null part adds 0; with both parts null the result is 31 * (31 * 1 + 0) + 0 = 961.
        result = PRIME * result + ((mAudioData == null) ? 0 : mAudioData.hashCode());
        result = PRIME * result + ((mAudioInfo == null) ? 0 : mAudioInfo.hashCode());
        return result;
    }

    public boolean equals(final Object obj)
    {
        if(this == obj) return true;
        if(obj == null) return false;
        // Comparing exact classes means an instance of a subclass never equals an instance of this
        // class.
        if(getClass() != obj.getClass()) return false;
        final TranscriptionistAudio other = (TranscriptionistAudio) obj;
        // A null part matches only a null part; otherwise the parts' own equals decides.
        if(mAudioData == null)
        {
            if(other.mAudioData != null) return false;
        }
        else if(!mAudioData.equals(other.mAudioData)) return false;
        if(mAudioInfo == null)
        {
            if(other.mAudioInfo != null) return false;
        }
        else if(!mAudioInfo.equals(other.mAudioInfo)) return false;
        return true;
    }
}
