package MelvaVo;

public class ProjectVersion extends Version {

    /**
     * Groups: major, minor, patch, P number, optional B number, then a suffix after an optional
     * "-" or "_". "1-2-3-P4-B5" gives 1, 2, 3, 4, 5 and an empty suffix.
     */
    public static final String PATTERN_PLAIN = "(\\d+)-(\\d+)-(\\d+)-P(\\d+)(?:-B(\\d+))?[-_]?(.*)$";

    private static final String PATTERN_VER = "-VER-" + PATTERN_PLAIN;
    private static final String PATTERN_PACS = "^PACS-" + PATTERN_PLAIN;
    private static final String PATTERN_NUMERIC = "^" + PATTERN_PLAIN;
    private static final String PATTERN_VER_FALLBACK = "-VER-()()()()(.*)";
    private static final String PATTERN_PACS_FALLBACK = "^PACS-()()()()(.*)";

    /**
     * Patterns run from strictest to loosest. The fallbacks capture four empty groups and keep the
     * rest as the suffix. If every pattern fails, PATTERN_VER is parsed again so its
     * VersionInfoException reaches the caller.
     */
    public ProjectVersion(String buildVersion) throws VersionInfoException {
        if (tryParse(buildVersion, PATTERN_VER, true)) {
            return;
        }

        if (tryParse(buildVersion, PATTERN_PACS, true)) {
            return;
        }

        if (tryParse(buildVersion, PATTERN_NUMERIC, true)) {
            return;
        }

        if (tryParse(buildVersion, PATTERN_VER_FALLBACK, false)) {
            return;
        }

        if (tryParse(buildVersion, PATTERN_PACS_FALLBACK, false)) {
            return;
        }

        parse(buildVersion, PATTERN_VER, true);
    }

    private boolean tryParse(String buildVersion, String pattern, boolean required) {
        try {
            parse(buildVersion, pattern, required);
            return true;
        } catch (VersionInfoException e) {
            // do nothing
        }
        return false;
    }

    public static void main(String[] args) {
        try {
            System.out.println("Version " + new ProjectVersion("MY_PROJECT-VER-1-2-3-P4-B5"));
        } catch (VersionInfoException e) {
            e.printStackTrace();
        }
    }
}
