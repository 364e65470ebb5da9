/*
 * Immutable major.minor version pair whose toString gives, for example, "2.1" for major 2 and
 * minor 1.
 */
package com.syrobex.volumerendering.service.protocol;

public class MetaProtocolVersion {

    private final int mMajorVersion;
    private final int mMinorVersion;

    public MetaProtocolVersion(int majorVersion, int minorVersion) {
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
    public String toString() {
        return String.valueOf(mMajorVersion) + '.' + String.valueOf(mMinorVersion);
    }
}
