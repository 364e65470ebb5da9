package MelvaVo;

/**
 * Callbacks handed to the navigator views so they can report user selection clicks back to the
 * presenter.
 */
public interface StudyActions
{
    /**
     * Reports a selected study.
     */
    void select(Study2 study);

    /**
     * Apply a study selection due to a user action.
     * @param study The item the user has chosen to select or deselect.
     * @param ctrl Whether this is added or removed from an existing selection.
     * @param shift Whether to do a range selection from an anchor to this study.
     */
    void applySelection(Study2 study, boolean ctrl, boolean shift);
}
