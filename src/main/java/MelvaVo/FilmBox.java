package MelvaVo;

import GuiUtilities.Event.EventListener;
import GuiUtilities.LookAndFeel.Theme.SyrobexTheme;
import GuiUtilities.Util.GuiUtilities;

import StringUtilities.StringPad;

import Viewer.Gui.ViewingArea.ImageView;
import Viewer.Gui.ViewingArea.NullViewedStatusManager;
import Viewer.Layout.Grid;

import XmlSchema.ViewerLayoutProtocol.InitialCursorLocation;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.PersistentImageId;
import com.syrobex.volumerendering.lib.client.fovia.FoviaVolumeDataContext;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.border.Border;

/**
 * An area containing one or more canvasses for the display of a
 * dataset's images or a rendered view.  Handles laying ImageViews
 * out in the area in a grid.
 */
public class FilmBox extends JPanel {

    /**
     * Length of the flash started by setHighlighted(true); when it ends, the border goes back to
     * whatever updateBorder picks.
     */
    private static final int FLASH_DURATION_MS = 500;

    /**
     * The border widths are 1 pixel for the default, 7 for the highlight and 4 for a
     * multi-selection member.
     */
    private static final Border DEFAULT_BORDER = BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1);
    private static final Border HIGHLIGHT_BORDER = BorderFactory.createLineBorder(SyrobexTheme.SYROBEX_LIGHT_BLUE, 7);
    private static final Border MULTI_SELECTION_BORDER = BorderFactory.createLineBorder(new Color(0xBB, 0x8C, 0x28), 4);

    /** the layout host containing context both for selection and the grid */
    private GridLayoutHost layoutHost;

    /** computes the grid and creates the image views and viewports of this view */
    private ViewingAreaDelegate delegate;

    /** viewingArea that this belongs to, or null once disposed */
    private ViewingArea viewingArea;

    /** which image is currently targeted */
    private int selectedIndex;
    /**
     * Passed to ImageRangeSelector. When it is false, refreshOverlays does nothing.
     */
    private final boolean autoRefresh;
    /**
     * Keyed by ImageSeries, with at most one controller per series. Lookups that miss fall back
     * to defaultController.
     */
    private final Map imageControllers = Maps.newHashMap();
    /**
     * Returned for any series without a registered controller and for views without a valid image.
     * Only dispose() disposes it; clearControllers leaves it alone.
     */
    private final ImageSeriesController defaultController;
    private final int gridIndex;
    /**
     * Chosen once from recordViewed and shared by every series controller and viewport this view
     * creates.
     */
    private final StatusUpdatable viewedStatus;
    
    
    private boolean ready = true;
    private boolean syncable = true;
    private final EventControl eventControl = new EventControl();
    
    private final EventListener viewportClickListener;
    private final EventListener imageIdListener;

    private final EventListener seriesSelectionListener;
    private LayoutController layoutController;
    
    private Timer borderTimer;

	private DropResult dropResult = DropResult.NONE;

	private int overlayNumber;

    /**
     * Order matters here. viewingArea must be set first because setGrid, reached through bindHost,
     * fires its event through the area's context. The grid must be on the host before bindHost,
     * which lays views out from layoutHost.getGrid().
     */
    public FilmBox(GridLayoutHost layoutHost, ViewingArea area, ViewingAreaDelegate delegate, boolean autoRefresh, int gridIndex, boolean recordViewed) {
    	viewingArea = area;
        this.delegate = delegate;
		this.autoRefresh = autoRefresh;
		this.gridIndex = gridIndex;
        this.viewedStatus =  recordViewed ? new ViewedStatusUpdater(this) : NullViewedStatusManager.INSTANCE;
        this.defaultController = new ImageSeriesController(this, ViewerSettingsSingleton.getInstance(), NullViewedStatusManager.INSTANCE);
        
        layoutHost.setGrid(this.delegate.computeGrid(layoutHost.getPresentation(), layoutHost.getSelection().getImage()));
        bindHost(layoutHost);
        this.imageIdListener = createImageIdListener();
        // Each listener registered here has a matching removal in dispose(); keep the two lists in
        // step.
        viewingArea.getContext().addEventListener(ImageIdEvent.class, imageIdListener);

        this.viewportClickListener = createClickListener();
        viewingArea.getContext().addEventListener(ImageViewMousePressEvent.class, viewportClickListener);
        this.seriesSelectionListener = createSeriesSelectionListener();
        // One listener serves both event types, and both simply recompute the border.
        viewingArea.getContext().addEventListener(ImageViewSelectedEvent.class, seriesSelectionListener);
        viewingArea.getContext().addEventListener(SeriesSelectionEvent.class, seriesSelectionListener);
        setBorder(DEFAULT_BORDER);
    }

    private EventListener createClickListener() {
        return new EventListener() {
            @Override
            public void eventReceived(EventObject evt) {
                // Only events whose source is an ImageView clear the highlight; any other source
                // is ignored.
                if (evt.getSource() instanceof ImageView) {
                    Log.trace("User clicked viewport " + ((ImageView)evt.getSource()).toString());
                    setHighlighted(false);
                }
            }
        };
    }

    private EventListener createImageIdListener() {
    	return new EventListener() {
    		@Override
    		public void eventReceived(EventObject eventObject) {
    			ImageIdEvent event = (ImageIdEvent)eventObject;
    			dispatchImageId(FilmBox.this, event.getImageId());
    		}
    	};
    }
    
    private EventListener createSeriesSelectionListener() {
    	return new EventListener() {
            @Override
            public void eventReceived(EventObject event) {
            	updateBorder();
            }
        };
    }
    
    
    /**
     * Attaches the specified GridHost to this area and sets up
     * controllers and TileStrategies to manage the images.
     */
    public void bindHost(GridLayoutHost layoutHost) {
    	// Lets the old controller wind down before it is replaced.
    	if (layoutController != null) {
    		layoutController.previous();
    	}
        this.layoutHost = layoutHost;
        
        // -1 means no selection; updateViewCount replaces it with the initial index for the new
        // grid.
        selectedIndex = -1;
        
        ImageSeries image = getSeries();
        // The controller must exist before setGrid, because updateViewCount calls
        // layoutController.computeIndex.
        if (image.isReconstructed()) {
        	layoutController = new VolumeLayoutController(this);
        } else {
        	layoutController = new ImageRangeSelector(this, autoRefresh);
        }
        // Runs over the views left from the previous host. On the first bind there are none, so
        // nothing happens.
        initTileStrategies();

        setGrid(layoutHost.getGrid(), true);

        // Disposes every controller of the previous host. defaultController is untouched.
        clearControllers();
        
        for (ImageId id : (List<ImageId>) image.getImageIds()) {
        	handleImageId(PersistentImageIds.createPersistentImageId(image, id));
        }
        
        // Called only after views and controllers are rebuilt for the new host.
        layoutController.next();
    }

	/**
	 * The multi-selection border goes only to members of a multiple selection that are not the
	 * selected series view; the selected view keeps the default border. Does nothing once
	 * disposed.
	 */
	public void updateBorder() {
		ViewingArea viewer = getViewingArea();
		if (viewer == null) {
			return;
		}
		
		MultipleSelectionHandler selection = SynchronizedToolFeature.getMultipleSelection(viewer.getContext());
		boolean selected = viewer.getSelectedSeriesView() == this;
		if (selection.isPartOfMultipleSelection(this) && !selected){
			setBorder(MULTI_SELECTION_BORDER);
		} else {
			setBorder(DEFAULT_BORDER);
		}
	}
    
    private void handleImageId(PersistentImageId imageId) {
    	ImageSeries dataset = getSeries();
    	// Ignored when there is no series or the series is empty.
    	if (dataset == null || dataset.isEmpty()) {
    		return;
    	}
    	
    	ImageId newImageId = dataset.getSeriesHeader().findImageId(imageId);
    	replaceImage(newImageId);
    }


	/**
	 * true flashes the highlight for FLASH_DURATION_MS, then restores through updateBorder. false
	 * restores at once.
	 */
	public void setHighlighted(boolean highlighted) {
		if (highlighted) {
			flashBorder(HIGHLIGHT_BORDER, FLASH_DURATION_MS);
		} else {
			updateBorder();
		}
	}
    
    public void setDropResult(DropResult anOutcome, int overlayNumber) {
		// Repaints only when the outcome or the number changes. paint shows the number one-based,
		// so the default of -1 is drawn as "0".
		if (anOutcome == dropResult && this.overlayNumber == overlayNumber) {
			return;
		}
		dropResult = anOutcome;
		this.overlayNumber = overlayNumber;
		repaint();
	}
    
    public void setDropResult(DropResult anOutcome) {
    	setDropResult(anOutcome, -1);
    }

    public int getGridIndex() {
		return gridIndex;
	}

	private void flashBorder(Border border, int durationMsec) {
    	Runnable reset = new Runnable() {
			@Override
			public void run() {
				updateBorder();
			}
		};

		// The previous timer is handed in and the returned one is kept, so the next flash works
		// with the latest timer.
		this.borderTimer = GuiUtilities.setTemporaryBorder(this, borderTimer, border, durationMsec, reset);
	}

	/**
     * Resets the layout controller.
     */
    public final void resetLayout() {        
        layoutController.reset();
    }

    /** Returns the ToolContext of the viewing area holding this view,
    or @null if there is no viewing area */
    public ToolContext getContext() {
    	if (viewingArea == null) {
    		return null;
    	}
        return viewingArea.getContext();
    }

    /** Returns the area holding this viewPane or @null once this view is disposed */
    public ViewingArea getViewingArea() {
        return viewingArea;
    }

    /** The views linked with this one (Link, Unlink and their All items of the link menu). */
    public LinkGroup getLinkGroup() {
        return new LinkGroup(this);
    }

    /**
     * @return presentation state for the associated SeriesView
     */
    public SeriesViewDescription getDisplayOptions() {
        return layoutHost.getPresentation();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Returns -1 once disposed; otherwise returns whatever the area reports for this view.
     */
    public int findIndexInArea() {
    	ViewingArea area = getViewingArea();
    	return area == null ? -1 : area.indexOfSeriesView(this);
	}
    
    private boolean hasSelectedView() {
    	ImageView[] imageViews = getViews();
		for (int i = 0; i < imageViews.length; i++) {
			if (imageViews[i].isSelected()) {
				return true;
			}
		}
		return false;
    }
    
    public void deselectAll() {
    	selectImage(false, -1);
    }
    
    /**
     * Passing selectedSeries false only clears the selected flag of the view at selectedIndex.
     * selectedIndex itself is kept, so a later layout or reselection still uses it. When no view
     * is selected, a deselect is a no-op.
     */
    public void selectImage(boolean selectedSeries, int index) {
        if (!hasSelectedView() && !selectedSeries) {
            return;
        }
        
        // handle selections of the series itself
        if (!selectedSeries) {
        	// deselect series means deselect current
        	if (selectedIndex >= 0) {
        		getView(selectedIndex).setSelected(false);
        	}
        	return;
        }
        
        // A negative index selects nothing and leaves the current selection as it is.
        if (index < 0) {
            return;
        }

        if (selectedIndex >= 0 && index != selectedIndex) {
        	getView(selectedIndex).setSelected(false);
        }
        
        // An index at or past the view count throws IllegalArgumentException.
        if (index < getViewCount()) {
            selectedIndex = index;
            getView(selectedIndex).setSelected(true);
        } else {
            throw new IllegalArgumentException("Requested image " + index + " outside bounds [0," + getViewCount() + "]");
        }
    }
    
    /**
     * Finds the first view with a valid image, counting down to index 0.
     */
    public void selectValidImage(int index) {
    	// A negative index means "start from the current selection".
    	if (index < 0) {
    		index = selectedIndex;
    	}
    	// Walks down past views without a valid image but stops at 0, even if view 0 is invalid.
    	// Example: with 4 views where only 0 and 1 are valid, an index of 3 checks 3, then 2, and
    	// selects 1.
    	while (index > 0 && !getView(index).getRenderContext().hasValidImage()) {
    		index--;
    	}
    	
    	selectImage(true, index);
    }

	/**
	 * Selects the last valid image.
	 */
	public void selectLastImage() {
		// With no views this passes -1, which selectValidImage treats as the current selection.
		selectValidImage(getViewCount() - 1);
	}

    public SessionSeries getSeriesDataset() {
        return getSeries().getDataset();
    }

    /**
     * @return the currently selected ImageView
     */
    public ImageView getCurrentView() {
        // Requires a selection in range. With -1, Container.getComponent throws
        // ArrayIndexOutOfBoundsException.
        return getView(selectedIndex);
    }

    /**
     * Returns the number of ImageView components embedded in this area
     *
     * @return count of ImageView instances contained in this area
     */
    public int getViewCount() {
        // Every child component is taken to be an ImageView, and getView casts on that basis.
        return getComponentCount();
    }

    /**
     * @return view components contained in this surface.
     */
    public ImageView[] getViews() {
        ImageView[] views = new ImageView[getViewCount()];
        for (int i = 0; i < views.length; i++) {
            views[i] = getView(i);
        }
        return views;
    }
    
    /**
     * Matches controllers by identity. Views without a valid image map to defaultController, so
     * passing it returns those views.
     */
    public List getViewsFor(ImageSeriesController controller) {
    	List imageViews = Lists.newArrayList();
    	for (ImageView view : getViews()) {
    		if (getControllerFor(view) == controller) {
    			imageViews.add(view);
    		}
    	}
    	return imageViews;
    }
    
    public ImageView getView(int index) {
        return (ImageView)getComponent(index);
    }

    private void markAllSourcesModified() {
        for (int i = 0; i < getComponentCount(); i++) {
            ((ImageView) getComponent(i)).getRenderContext().markSourceImageModified();
        }
    }

    /**
     * Acts on the selected view only, so a valid selectedIndex is required.
     */
    public void applyZoom(double zoomFactor) {
        ImageView currentView = getCurrentView();
        currentView.getRenderContext().setRelativeZoom(zoomFactor);
        currentView.getRenderContext().markSourceImageModified();
        repaint();
    }

    /**
     * Order: the layout controller winds down, listeners are removed, the selection and status bar
     * are cleared while viewingArea is still set, views are released, and controllers are
     * disposed. viewingArea is nulled last, which is what isDisposed checks.
     */
    public void dispose() {
    	layoutController.previous();
        if (viewingArea != null) {
            ToolContext context = viewingArea.getContext();
            if (context != null) {
            	context.removeEventListener(SeriesSelectionEvent.class, seriesSelectionListener);
            	context.removeEventListener(ImageViewSelectedEvent.class, seriesSelectionListener);
            	context.removeEventListener(ImageIdEvent.class, imageIdListener);
            	context.removeEventListener(ImageViewMousePressEvent.class, viewportClickListener);
            }
        }
        if (hasSelectedView()){
			deselectAll();
			getViewingArea().getContext().getStatusBar().dispose();
		}

        removeAllViews();
        
        // Registered controllers are disposed first, then the default one, which is not stored in
        // the map.
        for (ImageSeriesController controller : (Collection<ImageSeriesController>) getControllers()) {
			controller.dispose();
		}
        defaultController.dispose();
        imageControllers.clear();
        
        viewingArea = null;
        delegate = null;
    }

    public boolean isDisposed() {
        return viewingArea == null;
    }

    public void refreshAll() {
    	// Controllers are refreshed before the views redraw.
    	refreshControllers();
        for (int i = 0; i < getComponentCount(); i++) {
            ((ImageView) getComponent(i)).refresh();
        }
    }
    
    public void resetAllTransforms() {
    	refreshControllers();
    	
        for (int i = 0; i < getComponentCount(); i++) {
            ((ImageView) getComponent(i)).resetTransform();
        }
    }

    public void toggleFitAll() {
    	refreshControllers();
        for (int i = 0; i < getComponentCount(); i++) {
            ImageView iv = (ImageView)getComponent(i);
            iv.toggleFit();
        }
    }

    public void setControllersActive(boolean active) {
    	for (ImageSeriesController controller : (Collection<ImageSeriesController>) getControllers()) {
    		controller.setActive(active);
    	}
    }

    public void addSeries(ImageSeries series) {
    	// A series that is already registered keeps its existing controller. A new controller is
    	// refreshed immediately.
    	if (imageControllers.containsKey(series)) {
    		return;
    	}
    	
    	ImageSeriesController controller = new ImageSeriesController(this, series, viewedStatus);
    	imageControllers.put(series, controller);
    	controller.refresh();
    }
    
    private Collection getControllers() {
    	// A read-only view over the live map values, so it reflects later additions and removals.
    	return Collections.unmodifiableCollection(imageControllers.values());
    }

    public ImageSeriesController getController(ImageSeries series) {
    	ImageSeriesController controller = (ImageSeriesController)imageControllers.get(series);
    	// Never returns null.
    	return controller != null ? controller : defaultController; 
    }
    
	public ImageSeriesController getControllerFor(ImageView view) {
		ImageViewport renderContext = view.getRenderContext();
		// Views without a valid image are served by the default controller.
		if (!renderContext.hasValidImage()) {
			return defaultController;
		}
		ImageSeries dataset = renderContext.getImageModel();
		return getController(dataset);
	}
    
	public void refreshControllers() {
		for (ImageSeriesController controller : (Collection<ImageSeriesController>) getControllers()) {
			controller.refresh();
		}
	}
	
	public void clearControllers() {
		// Every key comes from the map, so getController finds the registered controller and never
		// the default one.
		for (ImageSeries dataset : (Set<ImageSeries>)imageControllers.keySet()) {
			ImageSeriesController controller = getController(dataset);
			controller.dispose();
		}
		imageControllers.clear();
	}

	/**
	 * Sets the grid to the specified layout unless it is already in use.
	 */
	public void setGrid(Grid layout) {
        setGrid(layout, false);
	}
	
	/**
	 * Sets the grid to the specified layout
	 * @param layout
	 * @param force always refresh, even though the layout might be the same
	 */
	public void setGrid(Grid layout, boolean force) {
        setGrid(layout, force, null);
	}
	
	/** 
	 * Sets the grid to the specified layout
	 * @param layout
	 * @param force always refresh, even though the layout might be the same
	 * @param source publish an event on the ToolContext with this source object 
	 */
	public void setGrid(Grid layout, boolean force, Object source) {
        // An equal layout is skipped unless force is true. After that, the host grid is set first
        // because updateViewCount reads it back. Requires a viewingArea, because the event at the
        // end goes through its context.
        if (!force && layout.equals(getLayoutHost().getGrid())) {
            return;
        }

        getLayoutHost().setGrid(layout);
        setLayout(new GridElementLayout(layout));

        updateViewCount();
        int index = findIndexInArea();
        // A non-negative index means the area holds this view, so the area resyncs the selection
        // itself.
        if (index >= 0) {
            // this is attached to an viewer, so tell it to sync up with
            // this change.
            getViewingArea().selectSeriesAt(index, selectedIndex);
        } else {
        	// we're not attached, so just turn off the current selection
        	selectImage(false, selectedIndex);
        }
        // Needed after views were added or removed, so the new GridElementLayout lays them out.
        revalidate();

        refreshControllers();
        // Marks every view modified, whether it was kept or newly added.
        markAllSourcesModified();

        // fire an event to the tool context with the specified
        // source object.
        ToolContext imageContext = getViewingArea().getContext();
        imageContext.fireEvent(new SeriesEvent(this, source));
	}

	/**
     * Updates the number of views to the required total, cleaning up any
     * no longer required views and adding views that are not yet present
     */
    public void updateViewCount() {
    	// Throws IllegalStateException when the display options yield a negative initial index for
    	// this grid.
    	Preconditions.checkState(getInitialIndex() >= 0);
    	int viewCount = getLayoutHost().getGrid().countLeafCells();

    	// Removes offset views from the front and shifts selectedIndex by the same amount, so it
    	// stays on the same view. Example: 6 views, selection 4, a 4-cell grid and offset 2 leave
    	// views 2 to 5 with selection 2.
    	int offset = layoutController.computeIndex(viewCount, selectedIndex);
        for (int i = offset; i > 0; i--) {
            removeView(0);
            selectedIndex--;
        }
        
        // Extra views are trimmed from the end, and missing views are appended at the end.
        while (getComponentCount() > viewCount) {
            removeView(getComponentCount() - 1);
        }

        for (int i = getComponentCount(); i < viewCount; i++) {
            addView(i);
        }

        // update the selection index
        if (selectedIndex < 0) {
            selectedIndex = getInitialIndex();
        } else if (selectedIndex >= viewCount) {
            selectedIndex = viewCount - 1;
        }

        // Renumbers the views after the front removals shifted their positions.
        updateIndices();
        
        refreshOverlays();
    }

	/**
	 * Replaces each existing view's state with a SequentialTileStrategy over a fresh viewport.
	 */
	private void initTileStrategies() {
		
		for (int i = 0; i < getComponentCount(); i++) {
			initTileStrategy(i);
		}

	}

    private void removeView(int index) {
        // Releases the view before removing it from the panel.
        getView(index).release();
        remove(index);
    }
    
    private void removeAllViews() {
    	for (int i = 0; i < getComponentCount(); i++) {
			if (null != getView(i)) {
				getView(i).release();
			}
    	}
		removeAll();
    }

    private void updateIndices() {
        for (int i = 0; i < getComponentCount(); i++) {
            getView(i).setIndex(i);
        }
    }
    
    /**
     * fires a {@link ViewportEvent} on behalf of this viewPane's
     * current image
     */
    public void fireViewportEvent() {
        ImageSeries imageContext = getSeries();
        double displayPriority = 0.0;
        
        // The empty or volume-based check comes first, so a disabled empty series still gets 0
        // rather than -1.
        if (imageContext.isEmpty() || imageContext.isVolumeBased()) {
        	// no image
        	displayPriority = 0.0;
        } else if (!imageContext.isEnabled()) {
        	// very low priority
        	displayPriority = -1.0;
        } else {
        	// set the priority according to the context
        	displayPriority = imageContext.getDisplayPriority();
        }
 
        getViewingArea().getContext().fireEvent(
        	new ViewportEvent(this, displayPriority)
        );
    }

    /**
     * Only the selected series view writes to the status bar. The connection parameters of a
     * WaveletSeriesReader come first, then the image set name. With no source found, a FilterKind
     * dataset shows a rendering message, or leaves the text unchanged when it has no volume
     * context; anything else clears the text.
     */
    private void updateStatusBar() {
    	if (viewingArea == null || viewingArea.getContext() == null) {
    		return;
    	}
    	
    	ViewingArea imageLayout = viewingArea.getContext().getImageLayout();
    	if (imageLayout != null
			&& this == imageLayout.getSelectedSeriesView()
			&& getSeriesDataset() != null )
		{
    		
    		PixelReadoutPanel statusBar = viewingArea.getContext().getStatusBar();
    		String source = "";
			SeriesLocator imageSet = getSeriesDataset().getDataSource();
			ImageSeries dataset = getSeries();
			TransferQueue imageSource = dataset.getImageSource();
			if (imageSource instanceof WaveletSeriesReader) {
				WaveletSeriesReader waveletSource = (WaveletSeriesReader)imageSource;
				source = waveletSource.getConnectionParameters().toString();
			} else if (imageSet != null) {
				source = imageSet.getName();
			}
			
			if (!source.equals("")) {
				String formatter = Messages.localize("SeriesView.DataSource.StatusMessage");
				statusBar.setMessage(MessageFormat.format(formatter, source));  
			} else if (dataset instanceof FilterKind) {
				FilterKind fillable = (FilterKind) dataset;
				FoviaVolumeDataContext context = fillable.getFoviaDataset().getFoviaVolumeDataContext();
				if (context != null) {
					String statusMessage = Messages.localize("SeriesView.RenderedLocally.StatusMessage");
					if (context.isRemote()) {
						String formatString = Messages.localize("SeriesView.RenderedByServer.StatusMessage");
						statusMessage = MessageFormat.format(formatString, context.getConnectionInfo());
					}
					statusBar.setMessage(statusMessage);
				}
			} else {
				statusBar.setMessage("");
			}
    	}
	}
    
    public void refreshStatus() {
    	fireViewportEvent();
    	updateStatusBar();
    }
    
	public boolean isOverlayResolved() {
    	// Requires an undisposed view; viewingArea is not null-checked here.
    	return viewingArea.resolveOverlay(getDisplayOptions().isShowOverlay());
    }

    /**
     * @return true if this has a parent component.
     */
	public boolean isAttached() {
		return getParent() != null;
	}

	public void refreshOverlays() {
		if (!autoRefresh) {
			return;
		}
		ImageView[] views = getViews();
		for (int i = 0; i < views.length; i++) {
			views[i].refreshOverlays();
		}
	}
	
	/**
	 * Fires one ImageViewImageChangedEvent per view, in index order. With no views, the context is not
	 * touched.
	 */
	public void publishViewEvents() {
		ImageView[] views = getViews();
		if (views.length == 0) {
			return;
		}
		
		ToolContext context = getViewingArea().getContext();
		for (int i = 0; i < views.length; i++) {
			context.fireEvent(new ImageViewImageChangedEvent(views[i]));
		}
	}

    /**
     * returns the image context of the layout host's current selection
     */
    public ImageSeries getSeries() {
        return getLayoutHost().getSelection().getImage();
    }

	public GridLayoutHost getLayoutHost() {
		return layoutHost;
	}

    private void addView(int index) {
        ImageViewport renderContext = createViewport(index);
        add(delegate.createImageView(this, getDisplayOptions(), renderContext, index),
        	index);
        // The border is recomputed after each insertion.
        updateBorder();
    }

    private void initTileStrategy(int index)  {
        ImageViewport renderContext = createViewport(index);
        ImageViewTileState strategy = new ViewerItem(getDisplayOptions(), renderContext);
        strategy.setIndex(index);
        getView(index).setViewState(strategy);
    }

    private ImageViewport createViewport(int index) {
    	StackPositionIndex seriesModel = computeStackPosition(index);
        ImageViewport renderContext = delegate.buildViewState(getRenderContext(), seriesModel, viewedStatus);
        // The page number is the gridIndex given at construction, not the position from
        // findIndexInArea.
        renderContext.setPageNumber(gridIndex);
		return renderContext;
	}

    /**
     * The first view is placed relative to the sequence's first frame so that the initial cell
     * shows that frame. Example: with an initial index of 2, index 0 gets the first frame offset
     * by -2. Later views are placed relative to view 0, and index 0 gets the position just before
     * it.
     */
    private StackPositionIndex computeStackPosition(int index) {
    	if (getComponentCount() == 0) {
    		RenderContext context = getRenderContext();
    		return context.getSequence().getRange().offset(-getInitialIndex() + index);
    	}
    	// already have one, compute any offset relative to 0
		StackPositionIndex seriesModel = getView(0).getRenderContext().getPrimaryImageRef();
		if (index == 0) {
			// move backwards from the first
			return seriesModel.offset(-1);
		}
		// already offset, use standard offset process
		return seriesModel.offset(index);
	}

	public RenderContext getRenderContext() {
        return getLayoutHost().getSelection();
    }

    /**
     * Requires an undisposed view. Settings are reset before the views refresh, and the event is
     * fired last.
     */
    public void resetImageSettings() {
        RenderContext displayState = getRenderContext();
        ToolContext context = getViewingArea().getContext();
        displayState.resetDisplay();
        refreshAll();
        context.getStatusBar().setMessage(Messages.localize("SeriesView.ImageSettingsReverted.StatusMessage"));
        context.fireEvent(new ImageSettingsResetEvent(displayState));
    }

    public void clearOverlays() {
        getRenderContext().getOverlays().clear();
        releaseAllInteractors();
    }

    public void setRenderEnabled(boolean enable) {
        getRenderContext().setEnabled(enable);
        refreshAll();
    }

    public boolean isRenderEnabled() {
        return getRenderContext().isEnabled();
    }

    /** A film box that is not syncable is left out of the synchronisation of views. */
    public void setSyncable(boolean syncable) {
        this.syncable = syncable;
    }

    public boolean isSyncable() {
        return syncable;
    }

    /** Whether a control-click may add this box to the multiple selection (a step may forbid it). */
    public EventControl getEventControl() {
        return eventControl;
    }

    public static class EventControl {
        private boolean enabled = true;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    /** Shows or hides the display shutters of the series in every view of this box. */
    public void setShutterVisible(boolean visible) {
        getSeries().setShutterVisible(visible);
        refreshAll();
    }

    /** Whether the views show the series' display shutters (a key image keeps them only then). */
    public boolean isShutterAllowed() {
        return getSeries().isShutterVisible();
    }

    /**
     * While interactive (a tool drags or scrolls), the views render with fast interpolation;
     * afterwards with the normal one.
     */
    public void setInteractive(boolean interactive) {
        ImageView[] views = getViews();
        for (int i = 0; i < views.length; i++) {
            if (interactive) {
                views[i].getRenderContext().setInterpolationFast();
            }
            else {
                views[i].getRenderContext().setInterpolationNormal();
            }
        }
    }

    /** The image scroller is disabled for a series whose modality settings do not show it. */
    public boolean isScrollerDisabled() {
        return !getContext().initCloseWindowAction().getModalitySettings(
            ModalityRegistry.forModality(getSeries().getModality())).isEnabled();
    }

    public void dump(PrintStream out, int numberOfIndentLevels)
    {
        ImageSeries series = getSeries();

        String indent = StringPad.getIndentSpaces(numberOfIndentLevels);

        out.println(indent + this);
        out.println(indent + "Series View identity hash code = " + Integer.toHexString(System.identityHashCode(this)));
        out.println(indent + "Dataset = " + series);
        series.dump(out, numberOfIndentLevels + 1);
        out.println(indent + "Frame Of Reference UID: " + series.getFrameOfReference());
        out.println(indent + "Number of images: " + series.getImageCount() + " (dataset) " +
                (getSeriesDataset() == null ? "" : (getSeriesDataset().getImageCount() + " (series total)")));
        out.println(indent + "Active Images List: " + series.getImageSource().getTaskQueue().getPendingImageIds());
        out.println(indent + "DisplayedDataset = " + getRenderContext());
        out.println(indent + "SeriesViewDescription = " + getDisplayOptions());
        for (int i = 0 ; i < getViewCount(); i++) {
            out.println(indent + "ImageView #" + i);
            getView(i).dumpState(out, numberOfIndentLevels + 1);
        }
    }

    /**
     * Counts the number of viewports which show a valid image of the
     * specified series.
     */
    public int countViewsOf(ImageSeries series) {
        int count = 0;
        for (int i = 0; i < getViewCount(); i++) {
            ImageViewport renderContext = getView(i).getRenderContext();
            if (renderContext.hasValidImage() && series == renderContext.getImageModel()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts the number of viewports of the specified series which contain
     * the specified resolved image.
     */
    public int countViewsShowing(ImageSeries series, ImageId resolvedImageId) {
        int count = 0;
        for (int i = 0; i < getViewCount(); i++) {
            ImageViewport renderContext = getView(i).getRenderContext();
            if (renderContext.hasValidImage() && series == renderContext.getImageModel()) {
                ImageId currentId = renderContext.getSeriesModel().resolveImageId(renderContext.getPrimaryImageId());
                if (resolvedImageId.equals(currentId)) {
                    count++;
                }
            }
        }
        return count;
    }

	/**
	 * Clears the flag for the category on the image of every valid view, then refreshes the
	 * area's series views once.
	 */
	public void setPriorIndicator(ImageCategory category) {
        for (int i = 0; i < getViewCount(); i++) {
            ImageViewport viewport = getView(i).getRenderContext();
            if (viewport.hasValidImage()) {
            	ImageSeries image = viewport.getImageModel();
            	CachedImage data = image.getImageData(viewport.getSeriesModel().resolveImageId(viewport.getPrimaryImageId()));
            	OptionFlags state = data.getFlags();
            	state.setFlag(category, false);
            }
        }
        getViewingArea().refreshSeriesViews();
	}
	
	public boolean isReady() {
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	/**
	 * Depends on the leaf cell count of the host's current grid, so the grid must already be set.
	 */
	private int getInitialIndex() {
    	return InitialCursorLocation.getInitialImageIndex(
			getDisplayOptions().getInitialCursorLocation(),
			getLayoutHost().getGrid().countLeafCells());
	}

	public List getLayoutItems(ImageSeriesController controller) {
		return layoutController.getLayoutItems(controller);
	}	
	
	public void resetCaches() {
        ImageView[] views = getViews();
        for (int i = 0; i < views.length; i++) {
			views[i].resetCache();
		}
	}

	public void resetAll() {
		resetCaches();
		deselectAll();		
		
	}

	/**
	 * Each view whose primary stack position maps to the id is rebuilt in the same slot. If that
	 * slot is selectedIndex, the selected flag is set again on the new view.
	 */
	public void replaceImage(ImageId primaryImageId) {
		for (int i = 0; i < getViewCount(); i++) {
            RenderContext context = getRenderContext();
            StackPositionIndex stackPosition = getView(i).getRenderContext().getPrimaryImageRef();
			if (context.getSortedStack().isValidPosition(stackPosition) && context.getSortedStack().getImageAt(stackPosition).equals(primaryImageId)) {
				removeView(i);
				addView(i);
				if (i == selectedIndex) {
					getView(selectedIndex).setSelected(true);
				}
			}
		}
	}

	public void removeController(ImageSeries series) {
		imageControllers.remove(series);
	}

	/**
	 * A grid equal to the current one is a no-op. Any other grid triggers a full rebind.
	 */
	public void refreshGrid() {
		Grid grid = delegate.computeGrid(layoutHost.getPresentation(), layoutHost.getSelection().getImage());
		if (grid.equals(layoutHost.getGrid())) {
			return;
		}
		layoutHost.setGrid(grid);
		bindHost(layoutHost);
	}

	public void releaseAllInteractors() {
		for (int i = 0; i < getComponentCount(); i++) {
			getView(i).getInteractor().cancelActive();
		}
	}
	
	/**
	 * SeriesView does not provide mouse listeners.
	 * Listeners must be added to the ViewingArea instead.
	 * @param listener ignored
	 */
	@Override
	public final void addMouseListener(MouseListener listener) {
		throw new IllegalStateException("Cannot add a MouseListener to an SeriesView. Listeners must be added to the ViewingArea instead.");
	}
	
	/**
	 * SeriesView does not provide mouse listeners.
	 * Listeners must be added to the ViewingArea instead.
	 * @param listener ignored
	 */
	@Override
	public final void addMouseMotionListener(MouseMotionListener listener) {
		throw new IllegalStateException("Cannot add a MouseMotionListener to an SeriesView. Listeners must be added to the ViewingArea instead.");
	}
	
	/**
	 * SeriesView does not provide mouse listeners.
	 * Listeners must be added to the ViewingArea instead.
	 * @param listener ignored
	 */
	@Override
	public final void addMouseWheelListener(MouseWheelListener listener) {
		throw new IllegalStateException("Cannot add a MouseWheelListener to an SeriesView. Listeners must be added to the ViewingArea instead.");
	}
	
	/**
	 * The value labelled gridIndex is the position from findIndexInArea, which is -1 once
	 * disposed.
	 */
	@Override
	public String toString() {
		String className = getClass().getSimpleName();
		String hashCode = Integer.toHexString(System.identityHashCode(this));
        return className 
        	+ "[gridIndex=" + findIndexInArea() + ", " + "hashCode=" + hashCode + "] "
        	+ " ImageViewCount=" + getViewCount()
        	+ " ImageViewGrid=" + getLayoutHost().getGrid();
	}
	
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		// An error frame has no images: its message is shown across the box
		if (getSeries() instanceof SeriesPresentation) {
			new CenteredTextPainter(getFont()).drawCenteredText(((SeriesPresentation) getSeries()).getLabel(), g, getWidth(),
				getHeight(), Color.LIGHT_GRAY);
		}
		// Drawn after the children, so the drop overlay appears above the image views.
		DropRejectOverlay.paintDropOverlay(this, g, dropResult, String.valueOf(overlayNumber + 1));
	}
	
	/**
	 * Static entry point to the private handleImageId.
	 */
	public static void dispatchImageId(FilmBox source, final PersistentImageId imageId) {
		source.handleImageId(imageId);
	}
}
