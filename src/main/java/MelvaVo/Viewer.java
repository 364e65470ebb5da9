package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.viewer.mainframe.load.LoadRequestType;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The main viewing frame of a session: the image layout of the main viewing area, with the
 * viewing menu bar, the toolbar, the thumbnail view and the status bar around it. Its controller
 * (getViewerContext) supplies what differs between the kinds of viewer, such as the teaching file
 * viewer; its model is a ViewerHost.
 */
public class Viewer extends ToolContext
{
    private final ViewerFrameController controller;
    private final List viewerListeners = new ArrayList();
    private HangingProtocolController layoutController;
    private LayoutHistory history;
    /**
     * Null until the first switch; until then isLayoutMode follows whether the tool bar is
     * visible.
     */
    private Boolean layoutMode;
    private final List closingSources = new ArrayList();
    /**
     * Kept in the order added: startLoad uses the first match, and startLoads goes through them in
     * this order.
     */
    private final List loadHandlers = new ArrayList();
    private final TopComponentHolder topComponentHolder = new TopComponentHolder();

    public Viewer(ProtocolRepository repository, ViewerFrameController controller, FrameType frameType)
    {
        super(frameType, repository);
        this.controller = controller;
    }

    /** The session that registers this viewer with its viewers and windows. */
    public ProtocolRepository getRegistry()
    {
        return getContext();
    }

    /** The controller of this viewer. */
    public ViewerFrameController getViewerContext()
    {
        return controller;
    }

    public ViewerHost getHost()
    {
        return (ViewerHost) getModel();
    }

    public FrameType getFrameType()
    {
        return getWindowType();
    }

    @Override
    public AbstractViewerSession createModel()
    {
        return new ViewerHost(this);
    }

    @Override
    public ViewingAreaDelegate createViewerState()
    {
        return new MainViewingArea(this);
    }

    /** The product's name: the title adds who is logged in where (buildTitle). */
    @Override
    public String getWindowName()
    {
        return ProductInfo.getProductName();
    }

    /**
     * Builds the frame's content: the menus of the session's features, the toolbar and status bar
     * as the display settings place them, and the main viewing area.
     */
    @Override
    public void initializeViews()
    {
        // Until this runs the controller is null, so getLoadManager, getCurrentStudy and
        // getHangingProtocolController have nothing to work with.
        layoutController = new HangingProtocolController(this);
        // The image layout comes before the features' views, which install their handlers on it;
        // its cells are made again, with their views, once the features are there to hear of them
        refreshImageLayout();
        initMenuManager();
        // The new layout starts with no series and no grid.
        getImageLayout().clearSeries();
        getImageLayout().clearGrid();
        southPanel = new JPanel(new BorderLayout());
        getContentPane().setLayout(new BorderLayout());
        setToolbarHolder(new ToolBarPanelController(this, new ViewingToolbar(this)));
        toolbar = new ViewingMenuBar(this);
        addToolbar();
        addStatusBar();
        addAction(getStatusBar());
        getStatusBar().addErrorListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                getContext().showErrorLog(true);
            }
        });
        applyToolTipSettings();
        JPanel centerPanel = new JPanel(new BorderLayout());
        JPanel northPanel = new JPanel(new BorderLayout());
        // The thumbnail view (a user with the thumbnails privilege) above the protocol preview
        OrderPanelHandler thumbnails = ThumbnailsPlugin.getLayout(this);
        // EMPTY is matched by identity; with it, no thumbnail panel is added.
        if (thumbnails != OrderPanelHandler.EMPTY)
        {
            northPanel.add(thumbnails.getPanel(), BorderLayout.NORTH);
        }
        northPanel.add(topComponentHolder, BorderLayout.CENTER);
        centerPanel.add(northPanel, BorderLayout.NORTH);
        centerPanel.add(getImageLayout().getPanel(), BorderLayout.CENTER);
        getContentPane().add(centerPanel, BorderLayout.CENTER);
        getContentPane().add(southPanel, BorderLayout.SOUTH);
        // The close button only fires windowClosing, so closing always runs setUpContent, which
        // closes the order and tells the listeners before the frame is disposed.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                setUpContent();
            }
        });
        // The controller gives the frame its saved bounds and says whether it was maximized
        if (controller.accepts(this))
        {
            setExtendedState(MAXIMIZED_BOTH);
        }
        // The empty views are there: the frame takes input before a load
        setInteractive(true);
        setReady(true);
    }

    @Override
    public boolean isViewerReady()
    {
        return isReady();
    }

    /**
     * Changed user preferences: the toolbar, status bar, tool tips and image area follow them, as a
     * ViewerFrame's do.
     */
    @Override
    public void refreshContent()
    {
        relayoutToolbar();
        refreshStatusBar();
        applyToolTipSettings();
        toolbar.refresh();
        getToolbarHolder().refreshScale();
        getImageLayout().revalidateArea();
    }

    /**
     * Closes the viewer: its order closes (the session's listeners hear it removed, the workflow
     * closes it), then its layout, model and status bar are released and the frame goes, out of the
     * session's viewers.
     */
    @Override
    public void setUpContent()
    {
        // Not ready from the first step, so isViewerReady and validateSeries refuse while the
        // viewer closes.
        setReady(false);
        getLoadManager().closeOrder();
        // The listeners are walked over a copy, so a listener that removes itself in onClosed does
        // not break the loop.
        for (Object listener : new ArrayList(viewerListeners))
        {
            ((ViewerListener) listener).onClosed(this);
        }
        releaseImageLayout();
        super.setUpContent();
        getStatusBar().dispose();
        dispose();
        // The viewer leaves the session's viewers only after the frame has been disposed.
        getContext().removeViewer(this);
    }

    @Override
    public void onSwapImages(ImageView first, ImageView second)
    {
        // Links the two views' indices within the selected series view.
        KeyImageUtil.linkViews(getImageLayout().getSelectedSeriesView(), first.getIndex(), second.getIndex());
    }

    /** Shows the frame in front and gives it the focus. */
    public void activate()
    {
        setVisible(true);
        toFront();
        requestFocus();
    }

    /** The frame's icon, from a resource of this application. */
    public void setIconPath(String iconPath)
    {
        // A path without a leading slash is resolved against this class's package.
        setIconImage(new ImageIcon(getClass().getResource(iconPath)).getImage());
    }

    /** The studies shown and the hanging protocol that lays them out. */
    public HangingProtocolController getHangingProtocolController()
    {
        return layoutController;
    }

    /** The current load: its workflow item, its prior manager and the series in load. */
    public LoadLifetimeManager getLoadManager()
    {
        return layoutController.getOrderRequests();
    }

    /** A source of unsaved items (the key image model) asked before the viewer's order closes. */
    public void addClosingSource(ItemSource source)
    {
        closingSources.add(source);
    }

    /** The closing questions (ClosingMetadata) of the unsaved items of this viewer's order. */
    public List getClosingMetadata()
    {
        List metadata = new ArrayList();
        // Items are gathered source by source, in the order the sources were added.
        for (Object source : closingSources)
        {
            metadata.addAll(((ItemSource) source).getItems());
        }
        return metadata;
    }

    /** Switches the layout mode (F11): the tool bar shows in layout mode only. */
    public void refreshLayout()
    {
        // The first switch inverts the tool-bar-based state: with the tool bar visible, layout
        // mode goes from true to false.
        layoutMode = Boolean.valueOf(!isLayoutMode());
    }

    /** Until first switched, the viewer is in layout mode while its tool bar shows. */
    public boolean isLayoutMode()
    {
        return layoutMode == null ? isToolbarVisible() : layoutMode.booleanValue();
    }

    /** The layout history of this viewer (snapshots before loads). */
    public LayoutHistory getHistory()
    {
        // Made on first use and kept for the life of the viewer.
        if (history == null)
        {
            history = new LayoutHistory(this);
        }
        return history;
    }

    public SessionStudy getCurrentStudy()
    {
        return layoutController.getCurrentStudy();
    }

    public DisplaySettings getDisplaySettings()
    {
        return initCloseWindowAction();
    }

    /** The listener hears when this viewer closes. */
    public void addViewerListener(ViewerListener listener)
    {
        viewerListeners.add(listener);
    }

    public void removeViewerListener(ViewerListener listener)
    {
        viewerListeners.remove(listener);
    }

    /** Tells the viewer's listeners that what it shows has changed (a load, a prior). */
    public void notifyViewerChanged()
    {
        fireEvent(new ViewerEvent(this));
    }

    /** The handler takes the loads into this viewer that name its class (startLoad). */
    public void addLoadHandler(ViewerLoader handler)
    {
        loadHandlers.add(handler);
    }

    /**
     * Loads the items, from the sources in context, through the handler of the given class that
     * was added to this viewer. Returns what cancels the load; nothing to cancel when no such
     * handler was added.
     */
    public Cancellable startLoad(Class handlerType, LoadRequestType requestType, List items, List context)
    {
        for (Object handler : loadHandlers)
        {
            // The first handler that is an instance of the class wins, and this includes
            // subclasses.
            if (handlerType.isInstance(handler))
            {
                return ((ViewerLoader) handler).load(this, requestType, items, context);
            }
        }
        // A no-op Cancellable rather than null, so callers can always cancel without a check.
        return Cancellable.NULL_INSTANCE;
    }

    /** Builds the image layout when the viewer has none yet, so that series can open into it. */
    public void prepareLayout()
    {
        if (getImageLayout() == null)
        {
            refreshImageLayout();
        }
    }

    /** Whether the series may replace this viewer's load: not once the viewer is closed. */
    public boolean validateSeries(List series, boolean viewerOnly)
    {
        // Both arguments are ignored; only the viewer's readiness decides.
        return isReady();
    }

    /** The place above the image area that shows one component, such as the protocol preview. */
    public TopComponentHolder getTopComponentHolder()
    {
        return topComponentHolder;
    }

    /** Shows one component at a time; null leaves it empty. */
    public static class TopComponentHolder extends JPanel
    {
        public TopComponentHolder()
        {
            super(new BorderLayout());
        }

        public void setComponent(JComponent component)
        {
            // Emptied first, so the holder never shows more than one component.
            removeAll();
            if (component != null)
            {
                add(component, BorderLayout.CENTER);
            }
            // The children changed, so layout and paint are redone.
            revalidate();
            repaint();
        }
    }

    /**
     * Starts the load of the items on every load handler added to this viewer; returns what
     * cancels each of them.
     */
    public List startLoads(LoadRequestType requestType, List items, List context)
    {
        List loads = new ArrayList();
        for (Object handler : loadHandlers)
        {
            // One Cancellable per handler, in the order the handlers were added; with no handlers
            // the list is empty.
            loads.add(((ViewerLoader) handler).load(this, requestType, items, context));
        }
        return loads;
    }
}
