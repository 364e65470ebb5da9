/*
 * Identifies a piece of audio by a key and a filename, held as given with nulls allowed; only the
 * filename takes part in equality and hashing.
 */
package com.syrobex.datamodels.worklist;

public class PacsAudioId implements WorklistAudioId {

    private final String mPacsKey;
    private final String mFilename;

    public PacsAudioId(String pacsKey, String filename) {
        mPacsKey = pacsKey;
        mFilename = filename;
    }

    public String getPacsKey() {
        return mPacsKey;
    }

    public String getFilename() {
        return mFilename;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + mPacsKey + ", " + mFilename + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The key is left out here and in equals, so two ids with the same filename and different
        // keys hash alike and compare equal.
        result = prime * result + ((mFilename == null) ? 0 : mFilename.hashCode());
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
        if (getClass() != obj.getClass()) {
            return false;
        }
        PacsAudioId other = (PacsAudioId) obj;
        if (mFilename == null) {
            if (other.mFilename != null) {
                return false;
            }
        } else if (!mFilename.equals(other.mFilename)) {
            return false;
        }
        return true;
    }
}
