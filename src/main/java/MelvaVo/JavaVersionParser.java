/*
 * Parses a dotted Java version string into major, minor, revision, patch and suffix, using the
 * base Version parse with a regular expression. The no-argument constructor reads the version of
 * the running JVM from the system properties.
 */
package MelvaVo;

import java.util.regex.Matcher;

import org.apache.commons.lang.StringUtils;

/**
 * Parse the Java version string.
 * This class takes how Sun represents it's version numbers which
 * is something like "1.5.0_09"
 *
 */
public class JavaVersionParser extends Version
{
    private static final String JAVA_VERSION_PROPERTY = "java.version";
    /**
     * Requires three dot-separated numbers at the start. For example, "1.6.0_45-ea" gives group 1
     * = 1, group 2 = 6, group 3 = 0, group 5 = 45 and group 6 = "-ea". A string such as "9" does
     * not match.
     */
    private static final String VERSION_PATTERN = "^(\\d+)\\.(\\d+)\\.(\\d+)(_(\\d+))?(.*)?";

    public JavaVersionParser() throws VersionInfoException
    {
        this(getSystemJavaVersion());
    }

    public JavaVersionParser(String versionStr) throws VersionInfoException
    {
        parse(versionStr, VERSION_PATTERN, false);
    }

    public static String getSystemJavaVersion()
    {
        return System.getProperty(JAVA_VERSION_PROPERTY);
    }

    @Override
    public void parseGroups(Matcher matcher, boolean parsePatch) throws VersionInfoException
    {
        this.setMajor(parseNumber(matcher.group(1)));
        this.setMinor(parseNumber(matcher.group(2)));
        this.setRevision(parseNumber(matcher.group(3)));
        String patch = matcher.group(5);

        // A missing patch group becomes 0. The suffix is trimmed, and becomes an empty string
        // rather than null when it is absent.
        this.setPatch(StringUtils.isBlank(patch) ? 0 : parseNumber(patch));
        this.setSuffix(StringUtils.trimToEmpty(matcher.group(6)));
    }

    public static void main(String[] args)
    {
        try
        {
            Version version = new JavaVersionParser();
            System.out.println("Property " + JAVA_VERSION_PROPERTY + " \""
                + JavaVersionParser.getSystemJavaVersion() + "\" becomes version \"" + version.toString() + "\"");
        }
        catch (VersionInfoException e)
        {
            e.printStackTrace();
        }
    }
}
