/*
 * A toggle menu action that refreshes the viewing area's series views and publishes its selected
 * state to the model under "BitmapOverlayEnabledKey". The constructor builds the action before the
 * listener and the state snapshot, because both reach the action through getAction. Every
 * WorkflowItemEvent sets the toggle back to selected. The action stays disabled until
 * onActivate(true).
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;
import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import java.awt.event.ActionEvent;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

public class ImageOverlayMenuItem extends HelpView {

    private static final String NAME = "Image Overlay";
    private static final ImageIcon OVERLAY_ICON = IconLoader.getIcon("image-overlay.png");

    private final ToolContext context;
    private final Action action;
    private final EventListener selectionListener;

    public ImageOverlayMenuItem( ToolContext context ) {
        super(context.getContext());
        this.context = context;
        this.action = createAction();
        this.selectionListener = createSelectionListener();
        context.addEventListener(WorkflowItemEvent.class, selectionListener);
        context.getModel().putState("BitmapOverlayEnabledKey", createOverlayState());
    }

    /**
     * The event's content is ignored: any received event re-selects the toggle.
     */
    private EventListener createSelectionListener() {
        return new EventListener() {
            @Override
            public void eventReceived(EventObject eo) {
                getAction(ImageOverlayMenuItem.this).putValue(Action.SELECTED_KEY, true);
            }
        };
    }

    /**
     * The action starts selected and disabled. Performing it only refreshes the context's image
     * layout; the selected value itself is what the model state reports.
     */
    private Action createAction() {
        final Action result = new AbstractAction() {
            @Override
            public void actionPerformed( ActionEvent args ) {
                applyOverlay(ImageOverlayMenuItem.this, getContext(ImageOverlayMenuItem.this).getImageLayout() );
            }
        };

        result.putValue(Action.NAME, NAME);
        result.putValue(Action.SMALL_ICON, OVERLAY_ICON);
        result.putValue(Action.SELECTED_KEY, true);
        result.setEnabled(false);

        return result;
    }

    /**
     * hasValue is always true, and snapshot reads the action's live SELECTED_KEY on each call
     * rather than a value captured at construction.
     */
    private ValueSnapshot createOverlayState() {
        return new ValueSnapshot() {
            @Override
            public boolean hasValue() {
                return true;
            }
            @Override
            public Object snapshot() {
                return getAction(ImageOverlayMenuItem.this).getValue(Action.SELECTED_KEY);
            }
        };
    }

    /**
     * A null viewing area is ignored.
     */
    private void applyOverlay( ViewingArea viewingArea ) {
        if (viewingArea == null) {
            return;
        }
        viewingArea.refreshSeriesViews();
    }

    /**
     * Adds the item only to the VIEW and TOOLS menus and returns true only when it did so.
     */
    @Override
    public boolean addMenuItems( MenuType menuType, MinimalMenuInterface menu ) {
        if (menuType != MenuCategory.VIEW && menuType != MenuCategory.TOOLS) {
            return false;
        }
        menu.add(wrapAdvancedLayoutMenuItem(action));
        return true;
    }

    @Override
    public void onActivate( boolean activated ) {
        action.setEnabled(activated);
    }

    /**
     * These static accessors give the anonymous classes above access to the item's action, context
     * and overlay refresh.
     */
    public static Action getAction( ImageOverlayMenuItem item ) {
        return item.action;
    }

    public static ToolContext getContext( ImageOverlayMenuItem item ) {
        return item.context;
    }

    public static void applyOverlay( ImageOverlayMenuItem item, ViewingArea viewingArea ) {
        item.applyOverlay(viewingArea);
    }
}
