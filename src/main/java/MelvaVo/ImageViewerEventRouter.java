/*
 * Routes viewer events to per-tool handlers for the selected image view. The constructor
 * subscribes one listener to five event types, and that listener reposts each event to the Swing
 * thread, where dispatchEvent chooses between re-routing and forwarding. A view selection, a
 * markup enable, a mode change, or any event the active handler does not accept causes a re-route:
 * the current overlay is removed, a handler is chosen by the markup tool name given to
 * registerHandler, and the handler builds a tool whose component becomes the view's overlay. Every
 * other event goes to the active tool.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

public class ImageViewerEventRouter {
   /**
    * Raw map from tool name to ImageViewEventFilter; registering the same key again replaces the
    * earlier handler.
    */
   private final Map handlers = new HashMap();
   /**
    * Field initializers run before the constructor body, so the listener already exists when
    * registerEvents subscribes it.
    */
   private final EventListener eventListener = createListener();

   /**
    * Starts with a handler that accepts nothing, so the first event is always re-routed.
    */
   private ImageViewEventFilter activeHandler = noOpHandler();
   /**
    * Persists across events; only a MarkupEnableEvent changes it.
    */
   private String activeKey = null;
   private ImageView activeView = null;
   private ComponentEventHandler activeTool = null;

   public ImageViewerEventRouter(ToolContext context) {
      registerEvents(context);
   }

   private void registerEvents(ToolContext context){
      context.addEventListener(MarkupEnableEvent.class, eventListener);
      context.addEventListener(ImageViewSelectedEvent.class, eventListener);
      context.addEventListener(ImageViewImageChangedEvent.class, eventListener);
      context.addEventListener(MarkupToolSelectionEvent.class, eventListener);
      context.addEventListener(ModeChangedEvent.class, eventListener);
   }

   public void registerHandler(String key, ImageViewEventFilter handler) {
      handlers.put(key, handler);
   }

   public ComponentEventHandler getActiveTool() {
      return activeTool;
   }

   private void dispatchEvent(EventObject evt) {
      // These three event types force a re-route even when the active handler would accept them.
      boolean clearImageView = (evt instanceof ImageViewSelectedEvent || evt instanceof MarkupEnableEvent || evt instanceof ModeChangedEvent);
      boolean viewerChanged = !activeHandler.accepts(evt);

      if (clearImageView || viewerChanged)
         routeToHandler(evt);
      else
         forwardToTool(evt);
   }

   private void forwardToTool(EventObject evt) {
      if (activeTool != null)
         activeTool.handleEvent(evt);
   }

   private void routeToHandler(EventObject evt) {
      // Captured before clearActiveView so the old tool can be handed back to the handler when the
      // same view is still selected.
      ImageView originalView = viewOf(evt);

      // reuse the current tool if the image view is unchanged
      ComponentEventHandler originalTool = activeView == originalView
         ? activeTool
         : null;

      clearActiveView();

      MarkupEnableEvent menv = evt instanceof MarkupEnableEvent
         ? (MarkupEnableEvent)evt
         : null;

      if (menv != null) {
         ViewerTool markupType = menv.getMarkupType();
         // A markup event without a tool type clears the key, which makes findHandler return the
         // no-op handler.
         activeKey = markupType == null
            ? null
            : markupType.getName();
      }

      activeView = viewOf(evt);;
      // With no selected view nothing is installed, and activeHandler keeps its earlier value.
      if (activeView == null)
         return;

      activeHandler = findHandler(activeView, activeKey);
      // The handler may reuse originalTool or build a new one; the no-op handler returns null.
      activeTool = activeHandler.transformImageView(activeView, originalTool);

      JComponent toolComponent = activeTool == null
         ? null
         : activeTool.getComponent();
      // A null component is passed when there is no tool.
      activeView.addOverlayComponent(toolComponent);
   }

   public void clearActiveView() {
      if (activeView == null)
         return;

      activeView.addOverlayComponent((JComponent)null);
      // activeView stays set here; routeToHandler reassigns it.
      activeTool = null;
   }

   public static ImageView viewOf(EventObject evt) {
      // Gives null when the event carries no viewing context.
      ToolContext context = EventSources.getViewingContext(evt);
      return context == null
         ? null
         : context.getSelectedImageView();
   }

   private ImageViewEventFilter findHandler(ImageView viewer, String key) {
      // With no tool selected, no registered handler applies.
      if (key == null)
         return noOpHandler();

      return handlers.containsKey(key)
         ? (ImageViewEventFilter)handlers.get(key)
         : noOpHandler();
   }

   /**
    * A new instance on each call. It accepts no event and builds no tool, so while it is active
    * every event is re-routed.
    */
   private static ImageViewEventFilter noOpHandler() {
      return new ImageViewEventFilter() {
         @Override
         public ComponentEventHandler transformImageView(ImageView container_, ComponentEventHandler original_) {
            return null;
         }

         @Override
         public boolean accepts(EventObject event_) {
            return false;
         }
      };
   }

   private EventListener createListener() {
      return new ViewerEventListener(this);
   }
   
   /****************************************************************************
    * applyViewerStyle
    *
    * Walk all components contained by root and ensure that they are styled as
    * within the image viewer.
    ***************************************************************************/

   public static void applyViewerStyle(JComponent root) {
      if (root == null)
         return;

      applyStyleRecursive(root);
   }

   /**
    * Recurses only through JComponent children; plain AWT children and their subtrees are skipped.
    */
   private static void applyStyleRecursive(JComponent root) {
      root.setCursor(Cursor.getDefaultCursor());

      // empty listener so mouse events stop at this component
      root.addMouseListener(new MouseAdapter() {});

      // disable tab traversal
      root.setFocusable(false);

      root.setBackground(Color.BLACK);
      root.setForeground(Color.WHITE);

      // Radio buttons and combo boxes also get a replacement icon or UI delegate.
      if (root instanceof JRadioButton)
         ((JRadioButton)root).setIcon(new RadioButtonIcon());

      if (root instanceof JComboBox)
         ((JComboBox) root).setUI(new ComboBoxUI());

      Component[] kids = root.getComponents();
      for (int i = 0; i < kids.length; i++) {
         if (kids[i] instanceof JComponent)
            applyStyleRecursive((JComponent)kids[i]);
      }
   }

   /**
    * Static entry point the listener uses on the Swing thread.
    */
   public static void dispatchTo(final ImageViewerEventRouter router, EventObject evt) {
      router.dispatchEvent(evt);
   }

   /**
    * Hands the events it receives to the router on the Swing event thread.
    */
   private static class ViewerEventListener implements EventListener {
      public final ImageViewerEventRouter router;

      public ViewerEventListener(ImageViewerEventRouter  router) {
         this.router = router;      
      }

      @Override
      public void eventReceived(final EventObject evt) {
         // Queued events are dispatched later, in the order they were received.
         SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
               ImageViewerEventRouter.dispatchTo(router, evt);
            }
         });
      }
   }

}
