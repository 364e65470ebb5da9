/*
 * Owns one teaching case panel and passes calls through to it: open a case on a chosen tab or in
 * all modes, expose the panel for layout, and clear it on dispose.
 */
package MelvaVo;

import Viewer.TeachingFile.CaseViewerMode;

import com.syrobex.datamodels.teachingfile.TeachingCase;

import javax.swing.JComponent;

public class TeachingCaseViewerHolder {
    private TeachingCasePanel viewer;

    public TeachingCaseViewerHolder(ActionEventHandler actionController){
        this.viewer = new TeachingCasePanel(actionController);
    }
    
    public JComponent getComponent(){
        return viewer;
    }
    
    public void disposeViewer(){
        viewer.clearDetails();
    }
    
    public void openCase(TeachingCase tcd, CaseViewerMode defaultTab){
        viewer.showCase(tcd, defaultTab);
    }

    public void openCase(TeachingCase selectedCaseDetails) {
        viewer.showCaseAllModes(selectedCaseDetails);
    }
}
