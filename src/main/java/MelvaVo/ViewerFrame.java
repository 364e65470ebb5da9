/*
 * Abstract viewer window built on ToolContext and tied to a ViewerContext that supplies its
 * default bounds and stores its last position. initializeFrame assembles the toolbar, menu bar,
 * status bar, icon, close handling and image layout, and places the subclass-supplied central
 * component. Subclasses provide that component, the toolbar removal, the icon path and the
 * open-item lookup. Closing the window only hides it, while setUpContent releases the layout and
 * disposes the frame.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public abstract class ViewerFrame extends ToolContext {

   public ViewerContext frameState;
   private static final Dimension MIN_SIZE = new Dimension(630, 472);

   public ViewerFrame(FrameType type, ViewerContext frameState) {
      super(type, frameState.getContext());
      this.frameState = frameState;
   }

   public void initializeFrame() {
      applyToolTipSettings();

      setToolbarHolder(new ToolBarPanelController(this, new TeachingFileToolBarBuilder(this)));

      toolbar = new ImageEditorMenuBar(this);

      southPanel = new JPanel();

      getContentPane().setLayout(new BorderLayout());
      southPanel.setLayout(new BorderLayout());

      addToolbar();
      addStatusBar();
      setJMenuBar(toolbar.getMenuBar());
      // getClass() is the runtime subclass, so a relative icon path resolves against that
      // subclass's package.
      setIconImage(new ImageIcon(getClass().getResource(getIconResourcePath())).getImage());

      initializeViews();

      // The selected view's state is read from the layout, so the layout is built first
      refreshImageLayout();
      getToolbarHolder().setSynced(getModel().isSelectedSynced());

      imageTool = removeToolbar();

      getContentPane().add("Center", createPredicateSupplier());
      getContentPane().add("South", southPanel);

      enableDragAndSwap();

      setMinimumSize(MIN_SIZE);

   }

   public abstract Component createPredicateSupplier();

   public abstract ToolbarPanel removeToolbar();

   public abstract String getIconResourcePath();

   public void restoreBounds() {
      setBounds(frameState.getDefaultFrameBounds());
   }

   @Override
   public void setUpContent() {
      Log.trace("Closing ImageEditorFrame: saving the frame's size and position in user prefs and disposing frame");
      super.setUpContent();
      releaseImageLayout();
      this.getStatusBar().dispose();
      dispose();
   }

   public void hideFrame() {
      // Stores the bounds before hiding so the ViewerContext keeps the last position; focus then
      // goes back to the main viewing frame when one exists.
      frameState.saveRelativeFrame(getBounds());
      getImageLayout().setActive(false);
      setVisible(false);
      Viewer viewer = context.getViewingFrame();
      if (viewer != null) {
         viewer.activate();
      }
   }

   public void showAndFocus() {
      if (!isVisible()) {
         show();
         toFront();
      } else {
         // An already visible frame may be minimized, so it is restored to normal before being
         // raised.
         setState(Frame.NORMAL);
         toFront();
      }
      getImageLayout().setActive(true);
      getImageLayout().getPanel().requestFocus();
   }

   @Override
   public void initializeViews() {
      // With the default close disabled, the window listener turns a close request into hideFrame,
      // keeping the frame for reuse by showAndFocus.
      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      addWindowListener(new WindowAdapter() {

         @Override
         public void windowClosing(WindowEvent e) {
            hideFrame();
         }
      });
   }
   
   @Override
   public void refreshContent() {
      relayoutToolbar();
      refreshStatusBar();
      applyToolTipSettings();
      toolbar.refresh();
      getToolbarHolder().refreshScale();
      getImageLayout().revalidateArea();
   }

   @Override
   public boolean isViewerReady() {
      return false;
   }

   @Override
   public void onSwapImages(ImageView video1, ImageView video2) {
      int index1 = video1.getIndex();
      int index2 = video2.getIndex();

      // Views are linked only when the viewer state is editable; otherwise the swap is ignored
      // here.
      if (getViewerState().isEditable()) {
         Log.trace("KeyImageFrame.swapViews() between " + index1 + " and " + index2);
         KeyImageUtil.linkViews(getImageLayout().getSelectedSeriesView(), index1, index2);
      }
   }

   public void disableKeyImageMode() {
      // Makes the frame non-interactive, then unsyncs the toolbar and disables its controls
      // through setKeyImageMode(false).
      setInteractive(false);
      setKeyImageMode(false);
   }

   public void setKeyImageMode(boolean keyImageMode) {
      getToolbarHolder().setSynced(keyImageMode);
      getToolbar().setControlsEnabled(keyImageMode);
   }

   public abstract List getOpenItemsFor(UniversalWorkflowItemId id, List types);

}
