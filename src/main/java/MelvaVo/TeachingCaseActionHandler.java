/*
 * Routes teaching file action commands from a viewer to two handlers looked up in the viewer's
 * context. One is a case collection keyed by the edit tool's provider, and the other is a teaching
 * file module keyed by the edit tool itself, whose controller adds images, refreshes or opens
 * cases.
 */
package MelvaVo;

import com.syrobex.datamodels.teachingfile.TeachingCase;

import java.awt.event.ActionEvent;

/**
 * Handles teaching file action commands.
 */
public class TeachingCaseActionHandler extends OsxAwareAction {

   private TeachingFileEditTool editTool;
   
   public TeachingCaseActionHandler(TeachingFileEditTool editTool) {
      this.editTool = editTool;
   }
    
    @Override
    public void executeAction(ActionEvent event) {
      // The viewer comes from the event; command strings are compared exactly, and unknown ones do
      // nothing.
      Viewer viewer = EventSources.getWindowFrom(event);
      if (event.getActionCommand().equals("ADD_TEACHING_CASE_IMAGE")) {
         addImage(viewer, false);
      } else if (event.getActionCommand().equals("ADD_TEACHING_CASE_SERIES")) {
         addImage(viewer, true);
      } else if (event.getActionCommand().equals("TEACHING_CASE_EDITOR_FRAME")) {
         openCaseEditor(viewer);
      } else if (event.getActionCommand().equals("EDIT-TEACHING-FILE-CASE")) {
         editTeachingFile(viewer);
      } else if (event.getActionCommand().equals("CREATE_TEACHING_COLLECTION")) {
         showCaseEditor(viewer);
      }
    }
   
    private void showCaseEditor(Viewer viewer) {
      CaseModel caseModel = getCaseCollection(viewer);
      new CollectionDialog(viewer, caseModel).show();
   }
      
   private CaseModel getCaseCollection(Viewer viewer) {
      // Casts the handler to CaseModel, so a handler of a different type fails with
      // ClassCastException.
      return (CaseModel)viewer.getContext().getHandlerFor(editTool.getProvider());
    }
    
    public void openCaseEditor(Viewer viewer){
      getTeachingCollection(viewer).refresh();
    }

    public void addImage(Viewer viewer, boolean series){
      getTeachingCollection(viewer).addImage(viewer, series);
   }

    public void editTeachingFile(Viewer viewer){
       TeachingCase tc = getCaseCollection(viewer).getCaseController(viewer);
       // Opens the case with a callback whose onDone does nothing, so completion has no follow-up
       // here.
       TeachingCaseCallback callback = new TeachingCaseCallback(){
            public void onDone() {
            }
       };
      getTeachingCollection(viewer).openTeachingCase(viewer, tc, callback);
   }
   
    private TeachingCaseController getTeachingCollection(Viewer viewer){
      return ((TeachingFileModule)viewer.getContext().getHandlerFor(editTool)).getController();
   }
}
