/*
 * Holds the string keys that name the actions available on a series. The class has no behaviour.
 */
package MelvaVo;

public class SeriesActions
{

    public static final String VIEW_SERIES = "VIEW_SERIES";
    public static final String VIEW_SERIES_IN_NEW_WINDOW = "VIEW_SERIES_IN_NEW_WINDOW";
    public static final String ADD_SERIES = "ADD_SERIES";

    public SeriesActions()
    {
    }
}
