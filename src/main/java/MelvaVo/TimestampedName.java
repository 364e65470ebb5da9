/*
 * Builds unique scratch path names beside a given file by appending _todelete_, a millisecond
 * timestamp and a running counter.
 */
package MelvaVo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimestampedName
{

    private static volatile long counter = 0L;
    private static final String TODELETE_SUFFIX = "_todelete_";

    private TimestampedName()
    {
    }

    private static String buildName(File dir)
    {
        String timestamp = (new SimpleDateFormat("yyMMddHHmmssSSS")).format(Calendar.getInstance().getTime());
        // For /opt/CFusion the result looks like /opt/CFusion_todelete_<yyMMddHHmmssSSS>_7. The
        // counter keeps apart names made within the same millisecond.
        return (new StringBuilder()).append(dir.getAbsolutePath()).append("_todelete_").append(timestamp).append("_").append(counter++).toString();
    }

    public static String nextName(File dir)
    {
        return buildName(dir);
    }
}
