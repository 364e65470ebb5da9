/*
 * Gives the thumbnail panel a toggle action, shown as a View menu item and a Layout toolbar
 * button, with the T key as its shortcut. The action's selected state acts as the switch: the
 * action handler and the panel's callbacks read or write it, then apply it to the panel and to the
 * shared ThumbnailVisibility. A viewer listener refreshes the panel on the first close event and
 * then removes itself.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

public class ThumbnailToggle extends HelpView
{
    private static final String TITLE = "Thumbnail View";
    private static final String DESCRIPTION = "Toggle thumbnail view of the loaded study";

    private final Viewer viewer;
    private final ThumbnailVisibility thumbnailVisibility;
    private final ViewerThumbnailPanelHandler thumbnailPanel;
    private final Action toggleAction;
    private final ViewerListener loadListener;

    /**
     * thumbnailVisibility is assigned before createAction runs because the action's initial
     * selected state is read from it.
     */
    public ThumbnailToggle(Viewer viewer, ThumbnailVisibility thumbnailVisibility)
    {
        super(viewer.getContext());
        this.viewer = viewer;
        this.thumbnailVisibility = thumbnailVisibility;
        this.toggleAction = createAction();
        thumbnailPanel = new ViewerThumbnailPanelHandler(
                    viewer,
                    new ThumbnailCallbacks()
                    {
                        public boolean isSelected()
                        {
                            // Reads the selected state held by the action, so the panel and the
                            // controls agree.
                            return (Boolean)getToggleAction(ThumbnailToggle.this).getValue(Action.SELECTED_KEY);
                        }
                        public void setSelected(boolean selected)
                        {
                            // Updates the action first so the bound controls show the change, then
                            // applies it to the panel.
                            getToggleAction(ThumbnailToggle.this).putValue(Action.SELECTED_KEY, selected);
                            setThumbnailVisible(ThumbnailToggle.this, selected);
                        }

                    }
                );
        loadListener = createLoadListener(viewer);
        viewer.addViewerListener(loadListener);
    }

    public Action createAction()
    {
        // Uses the unmodified T key as the accelerator, and the initial selected value mirrors the
        // current shared visibility.
        return ActionBuilder.createAction(
                    null,
                    TITLE, DESCRIPTION,
                    IconLoader.getIcon("thumbnail.png"),
                    null,
                    KeyStroke.getKeyStroke(KeyEvent.VK_T, 0),
                    Boolean.valueOf(thumbnailVisibility.isVisible()),
                    createActionHandler()
                );
    }

    private ActionEventHandler createActionHandler()
    {
        return new OsxAwareAction()
        {
            @Override
            public void executeAction(ActionEvent event)
            {
                // Reads the state the action already holds, not the event, and pushes it to the
                // panel and the shared visibility.
                boolean show = (Boolean)getToggleAction(ThumbnailToggle.this).getValue(Action.SELECTED_KEY);
                setThumbnailVisible(ThumbnailToggle.this, show);
            }
        };
    }

    /**
     * The panel's own visibility and the shared visibility are updated before the panel resets, so the reset sees
     * the new value.
     */
    private void applyVisibility(boolean visible)
    {
        thumbnailPanel.getPanel().setVisible(visible);
        thumbnailVisibility.setVisible(visible);
        thumbnailPanel.reset();
    }

    // Refreshes the thumbnail panel once, then unregisters itself from the viewer it was created for.
    private ViewerListener createLoadListener(final Viewer viewer)
    {
        return new ViewerListener()
        {
            @Override
            public void onClosed(Viewer closedViewer)
            {
                getPanelOf(ThumbnailToggle.this).refresh();
                viewer.removeViewerListener(this);
            }
        };
    }

    public OrderPanelHandler getThumbnailPanel()
    {
        return thumbnailPanel;
    }

    @Override
    public boolean addMenuItems(MenuType menu, MinimalMenuInterface parent)
    {
        // The same action backs the menu item and the toolbar button, so both reflect one selected
        // state.
        if (menu == MenuCategory.VIEW)
        {
            parent.add(wrapToggleMenuItem(toggleAction));
            return true;
        }
        return false;
    }

    @Override
    public boolean addToolbarItems(ToolBarItem category, JToolBar toolbar)
    {
        if (category == ToolBarItem.LAYOUT)
        {
            toolbar.add(wrapToggleButton(toggleAction));
            return true;
        }
        return false;
    }

    /**
     * Static accessors that the anonymous callbacks and listeners use to reach this instance's
     * members.
     */
    public static Action getToggleAction(ThumbnailToggle that)
    {
        return that.toggleAction;
    }

    public static void setThumbnailVisible(ThumbnailToggle that, boolean show)
    {
        that.applyVisibility(show);
    }

    public static ViewerThumbnailPanelHandler getPanelOf(ThumbnailToggle that)
    {
        return that.thumbnailPanel;
    }
}
