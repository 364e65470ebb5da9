/*
 * Pairs audio bytes with the info describing them as one immutable holder; equality and hashing
 * take both parts into account, and either part may be null.
 */
package com.syrobex.datamodels.worklist;

public class WorklistAudio {

    private final WorklistAudioData mAudioData;
    private final WorklistAudioInfo mAudioInfo;

    public WorklistAudio(WorklistAudioData audioData, WorklistAudioInfo audioInfo) {
        mAudioData = audioData;
        mAudioInfo = audioInfo;
    }

    /**
     * The data for the underlying WorklistAudio object.
     */
    public WorklistAudioData getAudioData() {
        return mAudioData;
    }

    /**
     * The info surrounding the AudioData for the WorklistAudio object.
     */
    public WorklistAudioInfo getAudioInfo() {
        return mAudioInfo;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The data part hashes by its bytes and content type, so two holders built from separate
        // but equal arrays hash alike.
        result = prime * result + (mAudioData == null ? 0 : mAudioData.hashCode());
        result = prime * result + (mAudioInfo == null ? 0 : mAudioInfo.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class match, so a subclass instance never equals a plain WorklistAudio even when
        // both parts are equal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        WorklistAudio other = (WorklistAudio) obj;
        // Two null data parts count as equal; the info part is checked the same way afterwards.
        if (mAudioData == null) {
            if (other.mAudioData != null) {
                return false;
            }
        } else if (!mAudioData.equals(other.mAudioData)) {
            return false;
        }
        if (mAudioInfo == null) {
            if (other.mAudioInfo != null) {
                return false;
            }
        } else if (!mAudioInfo.equals(other.mAudioInfo)) {
            return false;
        }
        return true;
    }
}
