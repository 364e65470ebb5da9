/*
 * Routes two status bar commands to the tool context: STATUSBAR-TOGGLE toggles the status bar,
 * STATUSBAR-DUPLICATION toggles its floating mode; other commands do nothing.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

public class StatusBarActionHandler extends OsxAwareAction {
	
	private ToolContext topic;
    
	/* public constructors */
    
    public StatusBarActionHandler(ToolContext topic) {
        this.topic = topic;
    }

    @Override
    public void executeAction(ActionEvent event) {
    	if (event.getActionCommand().equals("STATUSBAR-TOGGLE")) {
            topic.toggleStatusBar();
    	} else if (event.getActionCommand().equals("STATUSBAR-DUPLICATION")) {
            topic.toggleStatusBarFloating();
        }
    }
}
