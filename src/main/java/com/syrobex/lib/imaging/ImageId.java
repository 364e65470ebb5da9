/*
 * A value object that identifies an image by one series header index. equals, hashCode and
 * toString are all built from that single int with commons-lang builders, so ImageIds with the
 * same index are interchangeable as hash keys.
 */
package com.syrobex.lib.imaging;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Immutable implementation of image ID.
 */
public class ImageId {
    private final int mSeriesHeaderIndex;

    public ImageId(int seriesHeaderIndex) {
        mSeriesHeaderIndex = seriesHeaderIndex;
    }

    public int getSeriesHeaderIndex() {
        return mSeriesHeaderIndex;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        // The instanceof test also rejects null, and it lets a subclass instance compare equal to
        // a base instance.
        if (!(obj instanceof ImageId)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        ImageId other = (ImageId) obj;
        
        EqualsBuilder builder = new EqualsBuilder();

        builder.append(mSeriesHeaderIndex, other.mSeriesHeaderIndex);
        return builder.isEquals();
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // HashCodeBuilder requires both seed numbers to be odd, and 3423 and 75 are. Changing them
        // changes hash values but not equality.
        HashCodeBuilder builder = new HashCodeBuilder(3423, 75);

        builder.append(mSeriesHeaderIndex);
        return builder.toHashCode();
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        ToStringBuilder builder = new ToStringBuilder(this);

        builder.append("SeriesHeaderIndex", mSeriesHeaderIndex);
        return builder.toString();
    }
}
