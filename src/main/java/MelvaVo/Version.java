/*
 * Holds a version as five integers plus a suffix, filled by parsing a string with a
 * caller-supplied regular expression. Its capture groups give, in order, major, minor and
 * revision, then optional patch, build and suffix. Comparison, equalsVersion and hashCode use only
 * the five numbers, and toString prints them in a dash-separated form.
 */
package MelvaVo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents a version made of major, minor, revision, patch and build numbers
 * and an optional suffix.
 */
public class Version implements Comparable {
    private static final String DEV_LABEL = "development";

    private int major = 0;
    private int minor = 0;
    private int revision = 0;
    private int patch = 0;
    private int build = 0;
    private String suffix = "";

    public Version() {

    }

    public Version(String versionStr, String idMask, boolean hasBuild)
            throws VersionInfoException {

        parse(versionStr, idMask, hasBuild);
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getRevision() {
        return revision;
    }

    public int getPatch() {
        return patch;
    }

    public int getBuild() {
        return build;
    }

    public String getSuffix() {
        return suffix;
    }

    /**
     * True only for the all-zero version whose suffix is exactly DEV_LABEL.
     */
    public boolean isDevelopment() {
        return getMajor() == 0
                && getMinor() == 0
                && getRevision() == 0
                && getPatch() == 0
                && getBuild() == 0
                && getSuffix().equals(DEV_LABEL);
    }

    /**
     * Check if this version has the same numbers as the specified version.
     * The suffix is NOT taken into account.
     */
    public boolean equalsVersion(Version other) {
        if (major != other.major)
            return false;

        if (minor != other.minor)
            return false;

        if (revision != other.revision)
            return false;

        if (patch != other.patch)
            return false;

        if (build != other.build)
            return false;

        return true;
    }

    public int compareTo(Object o) {
        Version other = (Version) o;
        // Compares field by field from major to build and returns the first difference; for
        // example, 2.1.x against 2.3.x returns -2. The suffix is ignored, so versions differing
        // only in suffix compare as 0.
        if (major != other.major)
            return major - other.major;

        if (minor != other.minor)
            return minor - other.minor;

        if (revision != other.revision)
            return revision - other.revision;

        if (patch != other.patch)
            return patch - other.patch;

        if (build != other.build)
            return build - other.build;
        return 0;
    }

    public int hashCode() {
        // Combines only the five numbers, so versions that equalsVersion reports as equal get the
        // same hash.
        int result = 17;
        result = 37 * result + major;
        result = 37 * result + minor;
        result = 37 * result + revision;
        result = 37 * result + patch;
        result = 37 * result + build;
        return result;
    }

    public final void parse(String versionStr, String idMask, boolean hasBuild)
            throws VersionInfoException {

        if (versionStr == null) {
            throw new VersionInfoException("Null version string");
        }

        Pattern p = Pattern.compile(idMask);
        Matcher m = p.matcher(versionStr);
        // Uses find rather than matches, so the pattern may match anywhere in the string; for
        // example, (\d+)\.(\d+)\.(\d+) finds 4, 2 and 7 in app 4.2.7.
        if (!m.find()) {
            throw new VersionInfoException("Could not match version string \"" + versionStr + "\" to expression \"" + idMask + "\"");
        }

        if (m.groupCount() < 3) {
            throw new VersionInfoException("Match of string \"" + versionStr + "\" to expression \"" + idMask + "\" did not give major, minor and revision numbers");
        }

        parseGroups(m, hasBuild);
    }

    /**
     * Note: must be called AFTER successful matcher.find().
     */
    public void parseGroups(Matcher m, boolean hasBuild) throws VersionInfoException {
        int groupNo = m.groupCount();

        // Groups are consumed in order: major, minor and revision from groups 1 to 3, then patch,
        // then build only if hasBuild, then suffix. With five groups and hasBuild false, group 4
        // is the patch and group 5 the suffix; with hasBuild true, group 5 is the build and there
        // is no suffix.
        int groupIdx = 1;

        setMajor(parseNumber(m.group(groupIdx++)));
        setMinor(parseNumber(m.group(groupIdx++)));
        setRevision(parseNumber(m.group(groupIdx++)));

        // Fields with no group left are not reset, so parsing into an existing Version keeps its
        // earlier patch, build or suffix.
        if (groupIdx <= groupNo) {
            setPatch(parseNumber(m.group(groupIdx++)));
        }

        if (hasBuild && groupIdx <= groupNo) {
            setBuild(parseNumber(m.group(groupIdx++)));
        }

        if (groupIdx <= groupNo) {
            setSuffix(m.group(groupIdx++));
        }
    }

    public int parseNumber(String numStr) throws VersionInfoException {
        // An optional group that took no part in the match gives null and so reads as 0.
        if (numStr == null || numStr.length() == 0)
            return 0;

        try {
            return Integer.parseInt(numStr);
        } catch (NumberFormatException e) {
            // Wraps the parse failure in the checked version exception and keeps the original
            // stack trace.
            VersionInfoException wrapped = new VersionInfoException("Error extracting integer from " + numStr + ": " + e.toString());
            wrapped.setStackTrace(e.getStackTrace());
            throw wrapped;
        }
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    public void setPatch(int patch) {
        this.patch = patch;
    }

    public void setBuild(int build) {
        this.build = build;
    }

    public void setSuffix(String suffix) {
        if (suffix == null) {
            this.suffix = "";
        } else {
            this.suffix = suffix;
        }
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        // Patch is always printed but build only when above zero: 1.2.3 with patch 0, build 45 and
        // suffix rc prints 1-2-3-P0-B45_rc, and with build 0 and no suffix it prints 1-2-3-P0.
        buffer.append(major + "-" + minor + "-" + revision + "-P" + patch);
        if (build > 0) {
            buffer.append("-B" + build);
        }

        if (suffix.length() > 0) {
            buffer.append("_" + suffix);
        }

        return buffer.toString();
    }
}
