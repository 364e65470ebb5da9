package DrariNix.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Formats shared by the report viewer and the report export.
 */
public final class ReportViewerUtil {

    /** Dates with their time, as shown in reports. Not thread-safe: use it on one thread at a time. */
    public static final DateFormat DEFAULT_DATETIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Holds only constants; no instances.
     */
    private ReportViewerUtil() {
    }
}
