/*
 * Abstract base for a viewer frame. The constructor builds the session model, a study list and a
 * pixel readout status bar. The toolbar and status bar are shown, hidden, docked or moved by
 * reading and writing the shared DisplaySettings, then adding or removing components in the
 * content pane or in southPanel. Subclasses supply the model, the views and a viewing-area
 * delegate, which is created on first use and gives the image layout on each refresh. The public
 * toolbar, imageTool and southPanel fields and the toolbar holder must be set before the methods
 * that use them run.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Util.GuiUtilities;

import Viewer.Gui.ViewingArea.ImageView;

import com.google.common.base.Supplier;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.GraphicsConfiguration;
import java.awt.MouseInfo;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import org.apache.commons.collections.Predicate;

public abstract class ToolContext extends HelpSource {
    
    private final AbstractViewerSession model;
    private final StudyList mouseHandler;     
    private final PixelReadoutPanel statusBar;
    
    public MenuBarBase toolbar;
    public ToolbarPanel imageTool;
    public JPanel southPanel;
    private ToolBarPanelController toolbarHolder;    
    private ViewingArea imageLayout = null;
    private ViewingAreaDelegate viewerState;
    private final UndoManager edits = new UndoManager();

    public ToolContext(FrameType frameType, ProtocolRepository context) {
        this(frameType, context, GuiUtilities.getBestGraphicsConfiguration());
    }    
    
    public ToolContext(FrameType frameType, ProtocolRepository context, GraphicsConfiguration gc) {
        super(frameType, context, gc);        
        // createModel runs from this constructor, so a subclass override runs before the
        // subclass's own fields are initialized.
        model = createModel();        
        // The study list gets the model's series, a supplier that reads its predicate from the
        // full provider on each get, and the frame's event dispatcher.
        mouseHandler = new StudyList(model.getSeries(), createPredicateSupplier(), getEventDispatcher());
        statusBar = new PixelReadoutPanel(this);
        // The status bar starts docked or floating according to the stored display settings.
        statusBar.setFloating(initCloseWindowAction().isStatusBarFloating());
    }
    
    public abstract AbstractViewerSession createModel();
    
    public abstract void initializeViews();
    
    public abstract ViewingAreaDelegate createViewerState();
    
    // Created lazily on first access.
    public final ViewingAreaDelegate getViewerState() {
        // Not synchronized. The first call creates the delegate, and later calls, including those
        // through getImageItemRegistry, return the same instance.
        if (viewerState == null) {
            viewerState = createViewerState();
        }
        return viewerState;
    }
    
    /** The viewing area, which registers the providers of the items drawn on each image view. */
    public final ViewingAreaDelegate getImageItemRegistry() {
        return getViewerState();
    }
    
    public abstract boolean isViewerReady();
    
    @Override
    public void initMenuManager() {
        super.initMenuManager();
        model.registerKeyBindings();
    }
    
    public final void releaseImageLayout() {
        // Does nothing when there is no layout. Setting the field to null afterwards makes a
        // second call a no-op too.
        if (imageLayout == null) {
            return;
        }
        imageLayout.dispose();
        imageLayout = null; 
    }
    public final void refreshImageLayout() {
        // The old layout is disposed before the delegate supplies a new one, so at most one layout
        // is held at a time.
        releaseImageLayout();        
        imageLayout = this.getViewerState().getSeries();
    }
    
    /** Applies changed user preferences to the frame. */
    public void refreshContent() {
        model.update();
    }
    
    public AbstractViewerSession getModel() {
        return model;
    }
    
    public DisplaySettings initCloseWindowAction() {
        return context.getDisplaySettings();
    }
    
    public void setToolbarVisible(boolean toolbarVisible) {
        getToolbar().setInteractive(toolbarVisible);
    }
    
    public void setToolbarHolder(ToolBarPanelController toolbarHolder){
        this.toolbarHolder = toolbarHolder;
        this.toolbarHolder.setFloating(initCloseWindowAction().isToolbarFloating());
    }
    
    public ToolBarPanelController getToolbarHolder() {
        return this.toolbarHolder;
    }
    
    private void removeToolbar() {
        final DisplaySettings state = initCloseWindowAction();
        // Removal follows the stored location: SOUTH lives in southPanel, and any other location
        // lives in the content pane. The setting must still name the old location when this runs,
        // which is why setToolbarLocation removes before it stores the new value.
        if (state.getToolbarLocation().equals("SOUTH")) {
            southPanel.remove(toolbarHolder.getComponent());
        }else {
            getContentPane().remove(toolbarHolder.getComponent());
        }
        getContentPane().validate();
    }
    
    public void addToolbar() {
        final DisplaySettings state = context.getDisplaySettings();
        // Nothing is added while the toolbar is hidden. NORTH and SOUTH lay it out horizontally,
        // WEST and EAST vertically. SOUTH puts it at the top of southPanel, above the status bar
        // that addStatusBar places at its bottom.
        if (state.isToolbarVisible()) {
            if (state.getToolbarLocation().equals("NORTH")) {
                toolbarHolder.setOrientation(SwingConstants.HORIZONTAL);
                getContentPane().add(toolbarHolder.getComponent(),BorderLayout.NORTH) ;
            } else if(state.getToolbarLocation().equals("SOUTH")) {
                toolbarHolder.setOrientation(SwingConstants.HORIZONTAL);
                southPanel.add(toolbarHolder.getComponent(), BorderLayout.NORTH);                
            } else if(state.getToolbarLocation().equals("WEST")) {
                toolbarHolder.setOrientation(SwingConstants.VERTICAL);
                getContentPane().add(toolbarHolder.getComponent(),BorderLayout.WEST) ;                
            } else if(state.getToolbarLocation().equals("EAST")) {
                toolbarHolder.setOrientation(SwingConstants.VERTICAL);
                getContentPane().add(toolbarHolder.getComponent(),BorderLayout.EAST) ;                
            } else {
                // An unknown location string throws before any component is added.
                throw new IllegalArgumentException("Illegal Toolbar location string"); 
            }
            getContentPane().validate();
        }
    }
    
    public void toggleToolbarDocking() {
        final DisplaySettings state = context.getDisplaySettings();
        // Flips the stored flag first, then applies the new value to the holder.
        state.setToolbarFloating(!state.isToolbarFloating());
        toolbarHolder.setFloating(state.isToolbarFloating());
    }
        
    public void toggleToolbar() {
        final DisplaySettings state = context.getDisplaySettings();
        // Hiding removes the toolbar before clearing the flag. Showing sets the flag first,
        // because addToolbar adds nothing while the flag is false.
        if (state.isToolbarVisible()) {
            removeToolbar();
            state.setToolbarVisible(false);
            toolbar.setToolbarSelected(false);
        } else {
            state.setToolbarVisible(true);            
            addToolbar();
            toolbar.setToolbarSelected(true);
        }
        
    }
    
    public boolean isToolbarVisible() {
        return context.getDisplaySettings().isToolbarVisible();        
    }
    
    public void setToolbarLocation(String location) {
        final DisplaySettings state = context.getDisplaySettings();
        // Asking for the current location does nothing. Otherwise the toolbar is removed from its
        // old place, the new location is stored, and it is added there.
        if (!location.equals(state.getToolbarLocation())) {
            removeToolbar();
            state.setToolbarLocation(location);
            addToolbar();
        }
    }
    
    public void relayoutToolbar() {
        // Remove then add, so the toolbar is placed again from the current settings.
        removeToolbar();
        addToolbar();
    }
    
    public PixelReadoutPanel getStatusBar() {        
        return statusBar;
    }
    
    private void removeStatusBar() {        
        southPanel.remove(statusBar.getComponent());
        getContentPane().validate();        
    }
    
    public void addStatusBar() {
        if (initCloseWindowAction().isStatusBarVisible()) {
            // The status bar goes at the bottom of southPanel, and only when the settings mark it
            // visible.
            southPanel.add(BorderLayout.SOUTH, statusBar.getComponent());
            getContentPane().validate();
        }        
    }
    
    public void toggleStatusBarFloating() {
        final DisplaySettings state = context.getDisplaySettings();
        state.setStatusBarFloating(!state.isStatusBarFloating());
        statusBar.setFloating(state.isStatusBarFloating());        
    }
    
    public void toggleStatusBar() {
        final DisplaySettings state = context.getDisplaySettings();
        if (state.isStatusBarVisible()) {
            removeStatusBar();
            state.setStatusBarVisible(false);
            toolbar.setStatusBarSelected(false);
        } else {
            // The flag is set before addStatusBar because that method checks it.
            state.setStatusBarVisible(true);
            toolbar.setStatusBarSelected(true);
            addStatusBar();
        }
    }
    
    public void refreshStatusBar() {
        // Brings the component in line with the stored visibility flag.
        if (this.initCloseWindowAction().isStatusBarVisible()) {
            addStatusBar();
        } else {
            removeStatusBar();
        }
    } 
    
    public boolean isStatusBarVisible() {
        return this.initCloseWindowAction().isStatusBarVisible();
    }

    
    /** Closing the frame: its session state lets go of its listeners. */
    public void setUpContent() {
        // Closing hands off to the model, which lets go of its listeners.
        getModel().close();
    }
    
    
    public ViewingArea getImageLayout(){
        return this.imageLayout;
    }
    
    public FilmBox getFilmBoxUnderMouse() {
        // Needs an image layout. The pointer's screen location picks the film box under it.
        return getImageLayout().getSeriesViewAt(MouseInfo.getPointerInfo().getLocation());
    }
    
    public FilmBox getSelectedFilmBox() {
        ViewingArea layout = getImageLayout();
        // Each step returns null when there is no layout, no selected film box, or no viewer.
        return layout == null ? null : layout.getSelectedSeriesView();
    }
    
    /**
     * The study that the frame works on: the one the session's viewer shows (none before a study
     * is opened). The viewer answers its own.
     */
    public SessionStudy getCurrentStudy() {
        Viewer viewer = getContext().getViewingFrame();
        return viewer == null ? null : viewer.getCurrentStudy();
    }
    
    public ImageView getSelectedImageView() {
        FilmBox filmBox = getSelectedFilmBox();
        return filmBox == null ? null : filmBox.getCurrentView();
    }
    
    public abstract void onSwapImages(ImageView first, ImageView second);
   
    public ToolbarPanel getImageTool() {
        return this.imageTool;
    }
    
    public void applyToolTipSettings() {
        // ToolTipManager delays are in milliseconds: 1 second before showing, 1 second to reshow,
        // and hidden after 5 seconds.
        ToolTipManager.sharedInstance().setEnabled(initCloseWindowAction().isToolTipsEnabled());
        ToolTipManager.sharedInstance().setInitialDelay(1000);
        ToolTipManager.sharedInstance().setReshowDelay(1000);
        ToolTipManager.sharedInstance().setDismissDelay(5000);
    }
    
    public void resetToolbar() {
        toolbar.refresh();        
    }
    
    public void showWarningDialog(Object message, String title) {
        MultiMonitorOptionDialog.showConfirmDialog(this, message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
    }
    
    public void showConfirmDialogLater(final Object message, final String title) {
        // The dialog runs later on the event dispatch thread, so callers on any thread can ask for
        // it, and it opens only after the events already queued.
        class MessageBox implements Runnable {
            public void run() {
                showWarningDialog(message, title);
            }
        };
        EventQueue.invokeLater(new MessageBox());
    }
    
    public boolean isMaximized() {
        return GuiUtilities.isMaximized(this);
    }
    
    public void minimizeWindow() {
        GuiUtilities.iconify(this);
    }
    
    public void restoreWindow() {
        GuiUtilities.deiconify(this);
    }
    
    public void unmaximizeWindow() {
        GuiUtilities.unmaximize(this);
    }
    
    public void maximizeWindow() {
        GuiUtilities.maximize(this);
    }
    
    public MenuBarBase getToolbar() {
        return toolbar;
    }
    
    public void enableDragAndSwap() {
        // The model's target must be a MagnifierGlassSetup, which is configured for drag-and-swap
        // before the mode is switched.
        final MagnifierGlassSetup action = (MagnifierGlassSetup)getModel().getTarget();
        action.configureWithDragAndSwap(this);
        setInteractionMode("DRAG-AND-SWAP", action);
    }
    
    public void setInteractionMode(String tool, MagnifierGlassSetup action) {
        // The model's current mode is cleared before the toolbar preset is applied.
        getModel().clearMode();
        getToolbarHolder().applyPreset(tool);
        // Swap mode is on only for the exact string "DRAG-AND-SWAP"; any other tool turns it off.
        // An image layout must exist here.
        final boolean active = tool.equals("DRAG-AND-SWAP");
        getImageLayout().setSwapMode(active);
        getStatusBar().refresh();
        // The layout takes the action's default cursor.
        getImageLayout().setCursor(action.getDefaultCursor());
    }
    
    public void setInteractive(boolean interactive) {
        // Model handling, toolbar interactivity and toolbar visibility all follow the same flag,
        // and the frame cursor is reset either way.
        getModel().setHandlingEnabled(interactive);
        getToolbarHolder().setInteractive(interactive);
        setToolbarVisible(interactive);
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        // Only leaving interactive mode clears the active provider and fires an exit event;
        // entering fires no event.
        if (!interactive) {
            clearActiveProvider();
            fireEvent(new InteractiveModeExitEvent(this));
        }
    }
    
    public void setControlsEnabled(boolean value) {
        getToolbarHolder().setSynced(value);
        getToolbar().setControlsEnabled(value);
    }
    
    public void onImageSelected(FilmBox filmBox) {
        fireEvent(new FilmBoxSelectedEvent(this, filmBox));
    }
    
    private Supplier createPredicateSupplier() {
        Supplier supplier = new Supplier() {
            // getFullProvider is asked on each get, not once at construction, so the study list
            // sees the current provider's predicate.
            public Predicate createPredicate() {
                return getFullProvider().getPredicate();
            }
            public Object get() {
                return createPredicate();
            }
        };
        return supplier;
    }
    
    public StudyList getMouseHandler() {
        return mouseHandler;
    }
    
    

    /** Records an edit of the frame's views, so it can be undone. */
    public void addEdit(UndoableEdit edit) {
        // Edits are stored in the frame's own UndoManager.
        edits.addEdit(edit);
    }
}
