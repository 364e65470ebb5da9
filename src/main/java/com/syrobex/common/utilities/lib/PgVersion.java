/*
 * Parses version text into an immutable major and minor pair, dropping any patch number, and
 * orders and compares versions by these two numbers. The constants are built through of, which
 * uses the pattern, so the pattern must be declared above them to be initialized first.
 */
package com.syrobex.common.utilities.lib;

import com.google.common.base.Preconditions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A PostgreSQL version as its major and minor number, such as 9.5, read from a PG_VERSION file or
 * a DBMS configuration.
 */
public final class PgVersion implements Comparable<PgVersion> {

    /**
     * The minor and patch parts are optional and surrounding whitespace is allowed; anything else,
     * such as 9.5beta, is rejected.
     */
    private static final Pattern VERSION = Pattern.compile("^\\s*(\\d+)(?:\\.(\\d+))?(?:\\.\\d+)?\\s*$");

    public static final PgVersion PG_92 = of("9.2");
    public static final PgVersion PG_95 = of("9.5");
    public static final PgVersion PG_103 = of("10.3");

    private final int mMajorVersion;
    private final int mMinorVersion;

    private PgVersion(final int majorVersion, final int minorVersion) {
        mMajorVersion = majorVersion;
        mMinorVersion = minorVersion;
    }

    public static boolean isValid(final String version) {
        // Only the shape is checked: a number too long for an int passes here but makes of throw
        // NumberFormatException.
        return version != null && VERSION.matcher(version).matches();
    }

    /**
     * Reads "major", "major.minor" or "major.minor.patch".
     */
    public static PgVersion of(final String version) {
        final Matcher matcher = VERSION.matcher(Preconditions.checkNotNull(version));
        Preconditions.checkArgument(matcher.matches(), "Invalid PostgreSQL version '%s'", version);
        // A missing minor counts as 0, so "10" becomes 10.0; the patch is dropped, so "9.5.3"
        // becomes 9.5.
        return new PgVersion(Integer.parseInt(matcher.group(1)),
                matcher.group(2) == null ? 0 : Integer.parseInt(matcher.group(2)));
    }

    public int getMajorVersion() {
        return mMajorVersion;
    }

    public int getMinorVersion() {
        return mMinorVersion;
    }

    /**
     * "major.minor", as configured and written to PG_VERSION.
     */
    public String getTextVersion() {
        return mMajorVersion + "." + mMinorVersion;
    }

    /**
     * The version that names a PostgreSQL installation: the major number from version 10 on,
     * "major.minor" before.
     */
    public String getProductVersionString() {
        // 10.3 gives "10" and 9.5 gives "9.5".
        return mMajorVersion >= 10 ? String.valueOf(mMajorVersion) : getTextVersion();
    }

    @Override
    public int compareTo(final PgVersion other) {
        final int byMajor = Integer.compare(mMajorVersion, other.mMajorVersion);
        return byMajor != 0 ? byMajor : Integer.compare(mMinorVersion, other.mMinorVersion);
    }

    @Override
    public boolean equals(final Object other) {
        // Equality follows compareTo, so "10" and "10.0" parse to equal versions.
        return other instanceof PgVersion && compareTo((PgVersion) other) == 0;
    }

    @Override
    public int hashCode() {
        // Equal versions have equal fields, so their hashes match; 9.5 hashes to 31 * 9 + 5 = 284.
        return 31 * mMajorVersion + mMinorVersion;
    }

    @Override
    public String toString() {
        return getTextVersion();
    }
}
