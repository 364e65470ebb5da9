package MelvaVo;

import GuiUtilities.Event.EventListener;
import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.EventObject;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JToolBar;

/**
 * A viewer tool whose change to one image can be repeated on the linked views. In linked mode
 * each event of the tool's event class that the viewer posts is turned into a handler, which is
 * applied to every film box the finder links to the event's film box. Subclasses say whether the
 * tool is on for a film box's state and build the handler for an event.
 */
public abstract class BaseTool
{
    /**
     * Shared by all tools, so there is one state per film box. Weak keys let an entry go once its
     * film box is no longer referenced elsewhere.
     */
    private static final Map viewportTools = new WeakHashMap();

    private final Viewer viewer;
    private final LinkedViewFinder finder;
    private final Cursor cursor;
    private final Cursor linkedCursor;
    private final MenuCategory menuCategory;
    private final Action linkedModeAction;
    private final Action singleModeAction;
    private boolean linkedMode;
    private boolean synchronize;

    public BaseTool(Viewer viewer, Class eventClass, Cursor cursor, Cursor linkedCursor)
    {
        // No menu category, so addMenuItems adds nothing. The tool starts in single mode.
        this(viewer, eventClass, null, false, cursor, linkedCursor, null, null, null, null, null);
    }

    public BaseTool(Viewer viewer, Class eventClass, LinkedViewFinder finder, boolean linked, Cursor cursor, Cursor linkedCursor,
                    MenuCategory menuCategory, String linkedLabel, ImageIcon linkedIcon, String singleLabel, ImageIcon singleIcon)
    {
        this.viewer = viewer;
        // Without a finder the views of the multiple selection are the linked ones.
        this.finder = finder != null ? finder : new LinkedViewsFinder();
        this.cursor = cursor;
        this.linkedCursor = linkedCursor;
        this.menuCategory = menuCategory;
        this.linkedModeAction = ActionBuilder.createAction(linkedLabel, linkedIcon, new ActionEventHandler()
        {
            public void handle(ActionEvent event)
            {
                setLinkedMode(true, true);
            }
        });
        this.singleModeAction = ActionBuilder.createAction(singleLabel, singleIcon, new ActionEventHandler()
        {
            public void handle(ActionEvent event)
            {
                setLinkedMode(false, true);
            }
        });
        // Not through setLinkedMode: a subclass's override may read fields it has not set yet.
        showMode(linked);
        // Every event of eventClass is passed on. Outside linked mode applyToLinkedViews ignores
        // it.
        viewer.addEventListener(eventClass, new EventListener()
        {
            public void eventReceived(EventObject event)
            {
                applyToLinkedViews(event);
            }
        });
    }

    public abstract boolean isSelectedFor(ViewportTool viewport);

    public abstract void setSelectedFor(ViewportTool viewport, boolean selected);

    /** The handler that repeats the event's change on another film box. */
    public abstract LinkedViewHandler createHandler(EventObject event);

    /** The linked tools' state of a film box, made on first use. */
    public static synchronized ViewportTool getViewportTool(FilmBox filmBox)
    {
        // Synchronized because the map is shared and not thread-safe. The lookup and put must be
        // one step so a film box never gets two states.
        ViewportTool viewportTool = (ViewportTool) viewportTools.get(filmBox);
        if (viewportTool == null)
        {
            viewportTool = new ViewportTool();
            viewportTools.put(filmBox, viewportTool);
        }
        return viewportTool;
    }

    private void applyToLinkedViews(EventObject event)
    {
        // In single mode the change stays on the event's own view.
        if (!linkedMode)
            return;
        // One handler per event serves every linked film box.
        LinkedViewHandler handler = createHandler(event);
        FilmBox source = handler.getImageView().getDataSource();
        for (Iterator it = finder.findLinkedViews(source).iterator(); it.hasNext();)
        {
            FilmBox filmBox = (FilmBox) it.next();
            // The source already has the change. Each other box is told whether the tool is
            // selected for its own state.
            if (filmBox != source)
                handler.applyTo(filmBox, isSelectedFor(getViewportTool(filmBox)));
        }
    }

    public void setLinkedMode(boolean linked, boolean userInitiated)
    {
        showMode(linked);
    }

    private void showMode(boolean linked)
    {
        linkedMode = linked;
        // Opposite values keep exactly one of the two mode buttons selected.
        linkedModeAction.putValue(Action.SELECTED_KEY, linked);
        singleModeAction.putValue(Action.SELECTED_KEY, !linked);
    }

    public boolean isLinkedMode()
    {
        return linkedMode;
    }

    public void setGuiEnabled(boolean enableGui, boolean synchronize)
    {
        this.synchronize = synchronize;
        linkedModeAction.setEnabled(enableGui);
        singleModeAction.setEnabled(enableGui);
    }

    /** True while synchronizing has taken the linked stacking mode out of the buttons' hands. */
    public boolean overrideLinkedStackingModeButtons()
    {
        return synchronize;
    }

    public boolean isLinkedStackingView(FilmBox filmBox, FilmBox lastHovered)
    {
        // The tool must be selected for both the film box and the last hovered one.
        return linkedMode && isSelectedFor(getViewportTool(filmBox)) && isSelectedFor(getViewportTool(lastHovered));
    }

    public boolean isMultipleSelectionActive()
    {
        return SynchronizedToolFeature.getMultipleSelection(viewer).hasMultipleSelection();
    }

    public Cursor getCursor()
    {
        // Falls back to the normal cursor when no linked cursor was given.
        return linkedMode && linkedCursor != null ? linkedCursor : cursor;
    }

    public Viewer getViewer()
    {
        return viewer;
    }

    public Action getLinkedModeAction()
    {
        return linkedModeAction;
    }

    public Action getSingleModeAction()
    {
        return singleModeAction;
    }

    /** Adds the linked and single mode items to the tool's menu. */
    public boolean addMenuItems(MenuType menuType, MinimalMenuInterface menu)
    {
        // Without a menu category no items are ever added.
        if (menuCategory == null || menuType != menuCategory)
            return false;
        menu.add(HelpView.wrapLinkModeMenuItem(linkedModeAction));
        menu.add(HelpView.wrapLinkModeMenuItem(singleModeAction));
        return true;
    }

    public boolean addToolbarItems(ToolBarItem item, JToolBar toolBar)
    {
        return addToToolBar(item, toolBar);
    }

    /** The tool's own tool bar items; none by default. */
    public boolean addToToolBar(ToolBarItem item, JToolBar toolBar)
    {
        return false;
    }
}
