/*
 * Immutable major.minor version that can be parsed, compared and printed. Two versions are
 * compatible when their majors match. isNewer orders versions by major first, then by minor.
 * equals and hashCode both use exactly the two numbers, so instances work as map keys.
 */
package com.syrobex.upgrader.lib;

import StringUtilities.StringSplit;

import com.syrobex.upgrader.lib.exception.UpgraderComponentVersionException;

import java.util.List;

public class UpgraderComponentVersion {

    private static final String VERSION_SEPARATOR = ".";

    /**
     * Splits the input on "." and reads only the first two parts, so "2.5.1" gives 2.5. Input with
     * fewer than two parts, such as "2", throws. Non-numeric parts, such as "a.1", also throw,
     * wrapping the NumberFormatException.
     */
    public static UpgraderComponentVersion parseVersion(final String version)
            throws UpgraderComponentVersionException {
        final List<String> versionParts = StringSplit.split(version, VERSION_SEPARATOR);
        if (versionParts.size() < 2) {
            throw new UpgraderComponentVersionException("Invalid version format: [" + version + "]");
        }
        try {
            final int majorVersion = Integer.parseInt(versionParts.get(0));
            final int minorVersion = Integer.parseInt(versionParts.get(1));
            return new UpgraderComponentVersion(majorVersion, minorVersion);

        } catch (final NumberFormatException e) {
            throw new UpgraderComponentVersionException("Invalid version format: [ " + version + "]", e);
        }
    }

    private final int mMajorVersion;
    private final int mMinorVersion;

    public UpgraderComponentVersion(final int majorVersion, final int minorVersion) {
        mMajorVersion = majorVersion;
        mMinorVersion = minorVersion;
    }

    public int getMajorVersion() {
        return mMajorVersion;
    }

    public int getMinorVersion() {
        return mMinorVersion;
    }

    public String getVersionString() {
        return mMajorVersion + "." + mMinorVersion;
    }

    /**
     * Minor numbers are ignored here, so 1.0 and 1.9 count as compatible.
     */
    public boolean isCompatible(final UpgraderComponentVersion version) {
        return mMajorVersion == version.getMajorVersion();
    }

    /**
     * Strictly newer only. For example, 2.0 against 1.9 gives true, 1.3 against 1.5 gives false,
     * and equal versions give false.
     */
    public boolean isNewer(final UpgraderComponentVersion version) {
        if (mMajorVersion == version.getMajorVersion()) {
            return mMinorVersion > version.getMinorVersion();
        } else {
            return mMajorVersion > version.getMajorVersion();
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + mMajorVersion;
        result = prime * result + mMinorVersion;
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing classes rather than using instanceof means a subclass instance never equals a
        // plain instance.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final UpgraderComponentVersion other = (UpgraderComponentVersion) obj;
        if (mMajorVersion != other.mMajorVersion) {
            return false;
        }
        if (mMinorVersion != other.mMinorVersion) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return getVersionString();
    }
}
