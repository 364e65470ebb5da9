/*
 * Dispatches the action command of a teaching case action to the teaching case controller of the
 * case editor window found from the event; a command that matches none of the four strings does
 * nothing.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

public class TeachingCaseActionListener
    extends OsxAwareAction
{
    public TeachingCaseActionListener()
    {
    }

    @Override
    public void executeAction(ActionEvent event)
    {
        // The cast throws ClassCastException if the event's viewing context is not a
        // CaseEditorWindow.
        CaseEditorWindow context = (CaseEditorWindow)EventSources.getViewingContext(event);
        TeachingCaseController caseController = context.getTeachingCaseController();
        if(event.getActionCommand().equals("REMOVE_TEACHING_CASE_IMAGE")) {
            caseController.addKeyImageFromSelection();
        } else if(event.getActionCommand().equals("REMOVE_ALL_TEACHING_CASE_IMAGES")) {
            caseController.saveCase();
        } else if(event.getActionCommand().equals("CLEAR_TEACHING_CASE")) {
            caseController.closeCaseWithPrompt();
        } else if(event.getActionCommand().equals("SEND_TEACHING_CASE_TO_PACS")) {
            caseController.savePresentationStates(false);
        }
    }
}
