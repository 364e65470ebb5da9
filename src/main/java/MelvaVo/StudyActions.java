package MelvaVo;

/**
 * Callbacks handed to the navigator views so they can report user selection clicks back to the
 * presenter, and the string keys naming the actions that can be performed on studies.
 */
public interface StudyActions
{

    public static final String VIEW_STUDIES = "VIEW_STUDIES";
    public static final String VIEW_STUDIES_IN_NEW_WINDOW = "VIEW_STUDIES_IN_NEW_WINDOW";
    public static final String ADD_STUDIES = "ADD_STUDIES";
    public static final String LIST_STUDIES_FOR_PATIENT = "LIST_STUDIES_FOR_PATIENT";

    /**
     * Reports a selected study.
     */
    void select(SessionStudy study);

    /**
     * Apply a study selection due to a user action.
     * @param study The item the user has chosen to select or deselect.
     * @param ctrl Whether this is added or removed from an existing selection.
     * @param shift Whether to do a range selection from an anchor to this study.
     */
    void applySelection(SessionStudy study, boolean ctrl, boolean shift);
}
