/*
 * Keeps at most one report window per patient id and ties these windows to the viewer's workflow
 * events. A listener registered at construction reacts to two events. On selection it shows the
 * selected patient's window and disposes the rest. On removal it closes the windows whose context
 * is the event's viewer. Window position and size are stored in the viewer's preferences as
 * fractions of the screen size and scaled back on read, so they adapt to a different screen.
 */
package MelvaVo;

import GuiUtilities.Util.GuiUtilities;

import DrariNix.Export.ExportConfiguration;
import DrariNix.Preferences.ReportViewerPreferenceProvider;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;

import java.awt.Dimension;
import java.awt.Point;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ReportDialogManager
{
   /**
    * Maps each patient id to its ReportWindow. disposeOthers and setAllVisible(false) dispose
    * windows but leave their entries here.
    */
   private final Map dialogsById = new HashMap();

   private final ReportViewerPreferenceProvider preferences;
   private final ExportConfiguration exportConfig;
   private final WorkflowItemListener listener;

   public ReportDialogManager(ProtocolRepository viewer)
   {
      // Without a preference provider, preferences stays null. The window position and size methods then
      // save nothing and return defaults.
      if(viewer.getPreferenceProvider() != null)
      {
         preferences = viewer.getPreferenceProvider();
      }
      else
      {
         preferences = null;
         Log.trace("ReportDialogInstancesManager initialized with NULL ReportViewerPreferenceProvider");
      }

      // Read once from the viewer's control file and kept in a final field for the life of this
      // manager.
      exportConfig = ReportExportConfigReader.getInstance().readConfiguration(viewer.getControlFile());

      listener = createListener();
      viewer.addListener(OneViewEvent.class, listener);
   }

   private WorkflowItemListener createListener()
   {
      return new WorkflowItemListener()
      {

         @Override
         public void onItemSelected(OneViewEvent event)
         {
            UniversalWorkflowItemId itemId = event.getWorkflowItemId();
            ReportWindow dialog = ReportDialogManager.this.getDialog(itemId.getPatientId());
            // Runs even when the selected patient has no window; dialog is then null and every
            // registered window is disposed.
            disposeOthersOf(ReportDialogManager.this, dialog);
            if(dialog != null && !dialog.isShowing())
            {
               // The window is only shown when it is not already showing.
               dialog.show();
            }
         }

         @Override
         public void onItemRemoved(OneViewEvent event)
         {
            closeDialogsOf(ReportDialogManager.this, event.getViewer());
         }

      };
   }

   private void disposeOthers(ReportWindow selected)
   {
      Iterator i = dialogsById.values().iterator();
      while(i.hasNext())
      {
         ReportWindow other = (ReportWindow)i.next();
         if(other != selected)
         {
            other.dispose();
         }
      }
   }

   /**
    * Adds the given dialog to the collection of report dialogs, indexed by
    * the given patient id.  Note that this does not permit multiple reports
    * per patient id.
    */
   public void putDialog(String patientId, ReportWindow dialog)
   {
      // A second window for the same patient id replaces the first in the map; the first window is
      // not disposed here.
      dialogsById.put(patientId, dialog);
   }

   /**
    * Gets the report dialog registered under the given Patient id.
    */
   public ReportWindow getDialog(String patientId)
   {
      return (ReportWindow)dialogsById.get(patientId);
   }

   public boolean isDialogShowing(String patientId)
   {
      ReportWindow dialog = getDialog(patientId);
      if(dialog == null)
      {
         return false;
      }

      return dialog.isShowing();
   }

   private void closeDialogsFor(HelpSource source)
   {
      Iterator i = dialogsById.values().iterator();
      while(i.hasNext())
      {
         ReportWindow dialog = (ReportWindow)i.next();
         // Matches by identity, so only windows whose context is this exact source object are
         // closed.
         if(dialog.getContext() == source)
         {
            dialog.closeWindow();
         }
      }
   }

   public void closeAll()
   {
      // Disposes every window before clearing the map. Unlike removeDialog, it does not save the
      // window geometry.
      setAllVisible(false);
      dialogsById.clear();
   }

   public void setAllVisible(boolean visible)
   {
      Iterator i = dialogsById.values().iterator();
      while(i.hasNext())
      {
         ReportWindow dialog = (ReportWindow)i.next();
         if(visible)
         {
            if(!dialog.isShowing())
            {
               dialog.setVisible(true);
            }
         }
         else
         {
            dialog.dispose();
         }
      }
   }

   public void saveWindowPosition(Point point)
   {
      if(preferences == null)
      {
         return;
      }
      Dimension screenSize = GuiUtilities.getScreenSize();

      // Stored as fractions of the screen: a window at x = 960 on a 1920-pixel-wide screen saves
      // 0.5.
      preferences.setMainWindowX(point.getX() / screenSize.getWidth());
      preferences.setMainWindowY(point.getY() / screenSize.getHeight());
   }

   public void saveWindowSize(Dimension dimension)
   {
      if(preferences == null)
      {
         return;
      }
      Dimension screenSize = GuiUtilities.getScreenSize();

      preferences.setMainWindowWidth(dimension.getWidth() / screenSize.getWidth());
      preferences.setMainWindowHeight(dimension.getHeight() / screenSize.getHeight());
   }

   public Point getWindowPosition()
   {
      if(preferences == null)
      {
         return new Point(0, 0);
      }
      Dimension screenSize = GuiUtilities.getScreenSize();
      // Scales the stored fraction back: 0.5 on a 2560-pixel-wide screen gives x = 1280, truncated
      // to an int.
      int x = (int)(preferences.getMainWindowX() * screenSize.getWidth());
      int y = (int)(preferences.getMainWindowY() * screenSize.getHeight());
      return new Point(x, y);
   }

   public Dimension getWindowSize()
   {
      Dimension screenSize = GuiUtilities.getScreenSize();

      // Without preferences both values start at 0, so the minimums below return 600 by 450.
      int x = preferences == null ? 0 : (int)(preferences.getMainWindowWidth() * screenSize.getWidth());
      int y = preferences == null ? 0 : (int)(preferences.getMainWindowHeight() * screenSize.getHeight());

      // set min size
      if(x < 600)
      {
         // Example: a stored width of 0.2 on a 1920-pixel screen gives 384, which is raised to
         // 600.
         x = 600;
      }
      if(y < 450)
      {
         y = 450;
      }

      return new Dimension(x, y);
   }

   public int getDialogCount()
   {
      return dialogsById.size();
   }

   public void removeDialog(ReportWindow dialog, String id)
   {
      // Removing the entry first means the size check sees only the remaining windows. Geometry is
      // therefore saved only when the last window goes, and before dispose, while the window still
      // has its location and size.
      dialogsById.remove(id);
      if(dialogsById.size() == 0)
      {
         saveWindowPosition(dialog.getLocation());
         saveWindowSize(dialog.getSize());
      }
      dialog.dispose();
   }

   public ReportViewerPreferenceProvider getPreferences()
   {
      return preferences;
   }

   public ExportConfiguration getExportConfig()
   {
      return exportConfig;
   }

   // hooks for WorkflowItemListener
   public static void disposeOthersOf(ReportDialogManager owner, ReportWindow dialog)
   {
      owner.disposeOthers(dialog);
   }

   public static void closeDialogsOf(ReportDialogManager owner, HelpSource source)
   {
      owner.closeDialogsFor(source);
   }
}
