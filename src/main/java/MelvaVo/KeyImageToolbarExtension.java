package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import javax.swing.Action;
import javax.swing.JToolBar;

/**
 * A viewer's key image tools: add the current image as a key image, and show the key image frame.
 * The key image model is the viewer's KeyImageAction over the session's KeyImageFolder; its
 * close() adds the current image, its open() shows the composer.
 */
public class KeyImageToolbarExtension extends HelpView
{
   private final KeyImageAction keyImageModel;
   private final Action addKeyImageAction;
   private final Action keyImageFrameAction;

   public KeyImageToolbarExtension(Viewer viewer, KeyImageCreationTool tool)
   {
      super(viewer.getContext());
      // The context's handler for the tool must be a KeyImageFolder, or the cast throws.
      keyImageModel = new KeyImageAction(viewer, (KeyImageFolder) viewer.getContext().getHandlerFor(tool));
      // Registered with the viewer as a closing source, so the viewer's closing involves the key
      // image model.
      viewer.addClosingSource(keyImageModel);
      // One handler serves both actions; it gets this extension so it can reach the model.
      KeyImageActionHandler handler = new KeyImageActionHandler(this);
      addKeyImageAction = ActionBuilder.createAction(ProductInfo.ADD_KEY_IMAGE, "Add Key Image",
            IconLoader.getIcon("add-key-image.png"), handler);
      keyImageFrameAction = ActionBuilder.createAction(ProductInfo.KEY_IMAGE_FRAME, "Key Images",
            IconLoader.getIcon("key-image-frame-icon.png"), handler);
   }

   public KeyImageAction getKeyImageModel()
   {
      return keyImageModel;
   }

   @Override
   public boolean addToolbarItems(ToolBarItem item, JToolBar toolBar)
   {
      // Both buttons go on the PACS toolbar only; true tells the caller that items were added.
      if (item == ToolBarItem.PACS)
      {
         toolBar.add(wrapToolbarButton(addKeyImageAction));
         toolBar.add(wrapToolbarButton(keyImageFrameAction));
         return true;
      }
      return false;
   }

   @Override
   public boolean addMenuItems(MenuType type, MinimalMenuInterface menu)
   {
      // The image popup gets only the add action; the Tools menu gets both actions.
      if (type == MenuCategory.IMAGE_POPUP)
      {
         menu.add(wrapMenuItem(addKeyImageAction));
         return true;
      }
      else if (type == MenuCategory.TOOLS)
      {
         menu.add(wrapMenuItem(addKeyImageAction));
         menu.add(wrapMenuItem(keyImageFrameAction));
         return true;
      }
      return false;
   }
}
