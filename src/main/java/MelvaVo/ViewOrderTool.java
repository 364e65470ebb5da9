/*
 * Ties a supplied view-order Action to the selected image view. Each time the registered viewer
 * reports a newly selected view, the action is enabled or disabled according to that view's
 * dataset. The static factory builds such an action under the fixed "view-order" command, with
 * null Integer and KeyStroke arguments and the given handler.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import Viewer.Gui.ViewingArea.ImageView;

import java.util.EventObject;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public abstract class ViewOrderTool
  extends HelpView
{
  private final ServerConnectionConfig owner;
  private EventListener viewListener;
  /**
   * Supplied by the caller; this class only toggles its enabled state.
   */
  private final Action action;
  
  public ViewOrderTool(final ProtocolRepository protocolRepository, final ServerConnectionConfig app, final Action listener) {
    super(protocolRepository);
    this.owner = app;
    this.action = listener;
  }
  
  public static Action createViewOrderAction(final String name, final String description, final ImageIcon imageIcon, final ViewOrderActionHandler handler) {
    return ActionBuilder.createAction("view-order", name, description, imageIcon, (Integer)null, (KeyStroke)null, (ActionEventHandler)handler);
  }
  
  public ServerConnectionConfig getOwner() {
    return this.owner;
  }
  
  /**
   * Enabled only when the view's dataset is neither isEmpty nor volume based.
   */
  public boolean isViewOrderEnabled(final ImageView view) {
    // getDataset must not return null here, or the check throws.
    final ImageSeries context = view.getDataset();
    return !context.isEmpty() && !context.isVolumeBased();
  }
  
  public void registerViewListener(final Viewer viewer) {
    // Re-evaluates enablement for every ImageViewSelectedEvent the viewer sends; any other event type
    // would fail the cast.
    this.viewListener = new EventListener() {
      public void eventReceived(final EventObject event) {
        final ImageViewSelectedEvent imageViewEvent = (ImageViewSelectedEvent)event;
        final ImageView activeView = imageViewEvent.getView();
        ViewOrderTool.this.onActivate(ViewOrderTool.this.isViewOrderEnabled(activeView));
      }
    };
    viewer.addEventListener(ImageViewSelectedEvent.class, this.viewListener);
  }
  
  @Override
  public void onActivate(final boolean active) {
    // Only the action's enabled state changes; nothing else in this class reacts to activation.
    this.action.setEnabled(active);
  }
  
  public Action getAction() {
    return this.action;
  }
}
