/*
 * Callback through which the navigator reports a study chosen by the user.
 */
package MelvaVo;

public interface StudySelectionListener
{
    void onStudySelected(SessionStudy study);
}
