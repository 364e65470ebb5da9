package MelvaVo;

public class SeriesLocationTask$Status
{
    public static final int STATUS_OK = 0;
    public static final int STATUS_ERROR = 1;
}
