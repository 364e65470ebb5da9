/*
 * Opens the multi-monitor utilities window when the action command matches and ignores every other
 * command. Each opening builds a new 850 by 500 window, shows it, then calls getInfo.
 */
package MelvaVo;

import GuiUtilities.Util.MultiMonitorUtilities;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

public class MultiMonitorUtilAction
   extends OsxAwareAction
{
   public void executeAction(ActionEvent e)
   {
	   String cmd = e.getActionCommand();

      if( cmd.equals( "MULTI-MONITOR-UTIL-DIALOG" ) )
      {
    	  this.showMultiMonitorUtils();
      }
   }

   public void showMultiMonitorUtils()
   {
	   MultiMonitorUtilities monUtil = new MultiMonitorUtilities();
	   monUtil.setSize(new Dimension(850,500));
	   monUtil.show();
	   monUtil.getInfo();
   }
}
