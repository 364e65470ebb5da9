/*
 * Callback that StudyPanel's minimize button calls with the panel's study.
 */
package MelvaVo;

public interface StudyActionHandler {

    void onStudyAction(SessionStudy study);
}
