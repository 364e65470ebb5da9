/*
 * Holds two integer status codes: zero for OK and one for error.
 */
package MelvaVo;

public class SeriesLocationTaskStatus
{
    public static final int STATUS_OK = 0;
    public static final int STATUS_ERROR = 1;
}
