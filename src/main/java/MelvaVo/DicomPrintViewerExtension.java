/*
 * Puts two actions into a viewer's toolbar and menus, and both use one shared handler. Each action
 * shows the print composer, and the add action also passes the viewer's selected image view to the
 * composer's state. The composer is looked up again on every action, through the controller the
 * plugin finds for the viewer's context, so this extension keeps no composer of its own.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import Viewer.DicomPrint.Composer.PrintComposerFrame;
import Viewer.DicomPrint.Composer.PrintComposerFrameState;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JToolBar;

/**
 * A viewer's DICOM print tools: add the selected image to the print composer, and show the print
 * composer. The composer is the session's one PrintComposerFrame, held by the plugin's
 * DicomPrintTool.
 */
public class DicomPrintViewerExtension extends HelpView
{
   /**
    * The shared handler compares the event's action command with this value to decide whether to
    * add the image as well as show the composer.
    */
   private static final String ADD_TO_PRINT_COMPOSER = "ADD-TO-PRINT-COMPOSER"; //$NON-NLS-1$
   private static final String SHOW_PRINT_COMPOSER = "SHOW-PRINT-COMPOSER"; //$NON-NLS-1$

   private final Viewer viewer;
   private final DicomPrintPlugin plugin;
   private final Action addImageAction;
   private final Action composerAction;

   public DicomPrintViewerExtension(Viewer viewer, DicomPrintPlugin plugin)
   {
      super(viewer.getContext());
      this.viewer = viewer;
      this.plugin = plugin;
      OsxAwareAction handler = new OsxAwareAction()
      {
         @Override
         public void executeAction(ActionEvent e)
         {
            // The composer is shown for both actions, and this happens before any image is added.
            PrintComposerFrame composer = getComposer();
            composer.show();
            // Only the add command passes the selected image view on, and the show action only
            // opens the composer; the model is cast to PrintComposerFrameState, so a composer with
            // another model would throw ClassCastException here.
            if (ADD_TO_PRINT_COMPOSER.equals(e.getActionCommand()))
            {
               ((PrintComposerFrameState) composer.getModel()).onViewUpdated(DicomPrintViewerExtension.this.viewer.getSelectedImageView());
            }
         }
      };
      addImageAction = ActionBuilder.createAction(ADD_TO_PRINT_COMPOSER, "Add to Print Composer",
            IconLoader.getIcon("add-and-show-print-composer.png"), handler);
      composerAction = ActionBuilder.createAction(SHOW_PRINT_COMPOSER, "Print Composer",
            IconLoader.getIcon("add-and-show-print-composer.png"), handler);
   }

   private PrintComposerFrame getComposer()
   {
      // Both the controller and its panel are cast, so a controller for this context that is not a
      // DicomPrintTool throws ClassCastException.
      return (PrintComposerFrame) ((DicomPrintTool) plugin.findController(viewer.getContext())).getPanel();
   }

   @Override
   public boolean addToolbarItems(ToolBarItem item, JToolBar toolBar)
   {
      // Only the PACS toolbar gets a button, and only the add action; true is returned only for
      // that item.
      if (item == ToolBarItem.PACS)
      {
         toolBar.add(wrapToolbarButton(addImageAction));
         return true;
      }
      return false;
   }

   @Override
   public boolean addMenuItems(MenuType type, MinimalMenuInterface menu)
   {
      // The image popup gets only the add action and the Tools menu gets both; any other menu type
      // gets nothing and false.
      if (type == MenuCategory.IMAGE_POPUP)
      {
         menu.add(wrapMenuItem(addImageAction));
         return true;
      }
      else if (type == MenuCategory.TOOLS)
      {
         menu.add(wrapMenuItem(addImageAction));
         menu.add(wrapMenuItem(composerAction));
         return true;
      }
      return false;
   }
}
