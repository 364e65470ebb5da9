/*
 * Replacement for the ID3 tag library (org.blinkenlights.jid3), which Maven Central does not serve:
 * only the members that the program calls, written from its callers.
 */
package org.blinkenlights.jid3;

/**
 * A media file whose ID3 tags can be read, and replaced with a new tag by sync().
 */
public abstract class MediaFile {

    public abstract void setID3Tag(ID3Tag tag);

    /**
     * Writes the tag set by setID3Tag to the file.
     */
    public abstract void sync() throws ID3Exception;

    /**
     * The tags the file holds now.
     */
    public abstract ID3Tag[] getTags() throws ID3Exception;
}
