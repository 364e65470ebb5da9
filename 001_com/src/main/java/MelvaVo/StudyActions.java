package MelvaVo;

/**
 * String keys naming the actions that can be performed on studies.
 */
public class StudyActions
{

    public static final String VIEW_STUDIES = "VIEW_STUDIES";
    public static final String VIEW_STUDIES_IN_NEW_WINDOW = "VIEW_STUDIES_IN_NEW_WINDOW";
    public static final String ADD_STUDIES = "ADD_STUDIES";
    public static final String LIST_STUDIES_FOR_PATIENT = "LIST_STUDIES_FOR_PATIENT";

    public StudyActions()
    {
    }
}
