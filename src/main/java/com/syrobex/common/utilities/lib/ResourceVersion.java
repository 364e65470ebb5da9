/*
 * Major and minor version numbers compared numerically, major first, so they can key sorted maps
 * such as the versions of a text resource; equality and hashing agree with that ordering.
 */
package com.syrobex.common.utilities.lib;

/**
 * The major and minor version of a versioned resource, such as a schema script or a protocol.
 */
public final class ResourceVersion implements Comparable<ResourceVersion> {

    private final int mMajorVersion;
    private final int mMinorVersion;

    public ResourceVersion(final int majorVersion, final int minorVersion) {
        mMajorVersion = majorVersion;
        mMinorVersion = minorVersion;
    }

    public int getMajorVersion() {
        return mMajorVersion;
    }

    public int getMinorVersion() {
        return mMinorVersion;
    }

    @Override
    public int compareTo(final ResourceVersion other) {
        // Example: 1.9 vs 1.10 ties on major, and 9 < 10 puts 1.9 first; 2.0 follows 1.10 by
        // major.
        final int byMajor = Integer.compare(mMajorVersion, other.mMajorVersion);
        return byMajor != 0 ? byMajor : Integer.compare(mMinorVersion, other.mMinorVersion);
    }

    @Override
    public boolean equals(final Object other) {
        // True only when both parts match; null fails instanceof.
        return other instanceof ResourceVersion && compareTo((ResourceVersion) other) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * mMajorVersion + mMinorVersion;
    }

    @Override
    public String toString() {
        // Gives "1.10", the same form as the version file names.
        return mMajorVersion + "." + mMinorVersion;
    }
}
