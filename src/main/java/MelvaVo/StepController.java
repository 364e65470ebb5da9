/*
 * Lays out the series of a hanging-protocol step across a viewer's grid and pages forward and back
 * through successive image sets. matchDatasets maps each StudyContext to its delivered series, and
 * countPerOption counts how many slots each context fills. findImageIndex then picks what each
 * slot shows for the current step index, and slots without a series show a status message. refresh
 * and activate change the index unless the current ViewerControl moves within the step itself, and
 * both end in layoutStep. Reformat contexts are reused or created through the
 * advanced-visualization controller and may expand into a four-cell MPR grid.
 */
package MelvaVo;

import DataStructures.Pair;

import GuiUtilities.Event.EventListener;
import GuiUtilities.Event.EventQueueUtilities;

import Viewer.Gui.ViewingArea.ImageView;
import Viewer.Layout.Grid;

import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.syrobex.lib.controlfile.ControlFile;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.PersistentImageId;
import com.syrobex.viewer.layout.protocol.ReformatData;
import com.syrobex.viewer.layout.protocol.ReformatData.MprMode;
import com.syrobex.viewer.layout.protocol.StepOption;
import com.syrobex.viewer.layout.protocol.datasettype.DatasetType;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StepController implements ViewerActionListener
{
	/**
	 * Holds the current step number, which stays null until the first refresh, activate or
	 * setItems; every change of value, the first included, calls
	 * AdvancedVisualizationPlugin.attachToView for the viewer.
	 */
	private static final class StepIndex
	{
		private final Viewer viewer;
		private Integer value;

		StepIndex(Viewer viewer)
		{
			value = null;
			this.viewer = viewer;
		}

		public Integer getValue()
		{
			return value;
		}

		public void setValue(int i)
		{
			if(differs(i))
				AdvancedVisualizationPlugin.attachToView(viewer);
			value = i;
		}

		private boolean differs(int i)
		{
			if(value == null)
				return true;
			return value.intValue() != i;
		}
	}

	public static final String NO_IMAGES = "No images";
	private static final String LOADING = "Loading...";
	private static final String NO_IMAGES_OR_ERROR = "No images, or error opening images";
	private static final String OFFLINE_IMAGES = "Offline images";
	private static final String MPR_REQUIRES_1X1 = "MPR requires a 1x1 grid for this monitor";
	private static final String REFORMAT_UNAVAILABLE = "Cannot reformat: the Advanced Visualization feature is not available";
	private static final String REFORMAT_FAILED = "Reformat failed: Error occured while reformatting";
	private final Viewer viewer;
	private final RealizedStep model;
	private final StepIndex stepIndex;
	/**
	 * Control for the current step. It starts as the empty state, whose isReady and isVisible are
	 * false, and is replaced at most once, by the first non-null control that loadStepOptions
	 * builds.
	 */
	private ViewerControl stepState;
	private boolean stateLoaded;
	private final EventListener imageListener;
	/**
	 * True until the first layoutStep finishes; shouldReplaceLayout reads it to decide whether the
	 * saved multiple selection is restored.
	 */
	private boolean firstLayout;

	public StepController(Viewer viewer, RealizedStep model)
	{
		stepState = createEmptyState();
		stateLoaded = false;
		this.viewer = viewer;
		this.model = model;
		stepIndex = new StepIndex(viewer);
		// Clears the layout-view attribute that applyToViews sets, on every view of a film box
		// that raises SeriesViewCheckInEvent.
		imageListener = new EventListener()
		{
			public void eventReceived(EventObject event)
			{
				if(event instanceof SeriesViewCheckInEvent)
				{
					ImageView views[] = ((FilmBox)event.getSource()).getViews();
					for(int i = 0; i < views.length; i++)
					{
						ImageView view = views[i];
						view.getAnnotationModel().setAttribute(AttributeLabels.LAYOUT_VIEW, null);
					}

				}
			}
		};
		viewer.addEventListener(SeriesViewCheckInEvent.class, imageListener);
		firstLayout = true;
	}

	/**
	 * Whether a forward move is possible: always when the step control is ready; before any step
	 * only if hasLayoutSteps; otherwise while the next index is below maxStepCount. With 3 steps,
	 * index 1 gives 2 < 3, true, and index 2 gives false.
	 */
	public boolean isEnabled()
	{
		if(atStart())
			return true;
		if(stepIndex.getValue() == null)
			return hasLayoutSteps();
		else
			return stepIndex.getValue().intValue() + 1 < maxStepCount(model);
	}

	/**
	 * Backward counterpart of isEnabled: true when the step control reports visible,
	 * hasLayoutSteps before any step, otherwise any index above 0.
	 */
	public boolean isVisible()
	{
		if(atEnd())
			return true;
		if(stepIndex.getValue() == null)
			return hasLayoutSteps();
		else
			return stepIndex.getValue().intValue() > 0;
	}

	/**
	 * Moves forward. The first call lays out step 0. Later calls advance the index only when the
	 * step control is not ready; otherwise the same step is laid out again and the control's own
	 * refresh handles the move.
	 */
	public void refresh()
	{
		if(!isEnabled())
			return;
		if(stepIndex.getValue() == null)
			stepIndex.setValue(0);
		else
		if(!stepState.isReady())
		{
			exitState();
			stepIndex.setValue(stepIndex.getValue().intValue() + 1);
		}
		layoutStep(stepIndex.getValue().intValue());
		stepState.refresh();
	}

	private void exitState()
	{
		if(stepState != null)
			stepState.activate();
	}

	/**
	 * Moves backward. Before any step it jumps to the last step, maxStepCount minus 1; after that
	 * it decrements only when the step control is not visible, and it always ends by resetting the
	 * control.
	 */
	public void activate()
	{
		if(!isVisible())
			return;
		if(stepIndex.getValue() == null)
			stepIndex.setValue(maxStepCount(model) - 1);
		else
		if(!stepState.isVisible())
		{
			exitState();
			stepIndex.setValue(stepIndex.getValue().intValue() - 1);
		}
		layoutStep(stepIndex.getValue().intValue());
		stepState.reset();
	}

	/**
	 * The first call behaves like refresh; later calls redraw the current step and dispose the
	 * step control.
	 */
	public void setItems(List imageSet)
	{
		if(stepIndex.getValue() == null)
			refresh();
		else
		{
			layoutStep(stepIndex.getValue().intValue());
			stepState.dispose();
		}
	}

	public void deactivate()
	{
		if(stepState != null)
			stepState.close();
		disposeStepOptions();
		AdvancedVisualizationPlugin.attachToView(viewer);
		if(viewer != null)
			viewer.removeEventListener(SeriesViewCheckInEvent.class, imageListener);
	}

	/**
	 * Fills the grid for one step. index is the film-box position and advances by the cells each
	 * slot used, one or the MPR grid's count. parentIndex counts MonitorLayouts and names the
	 * top-level cell that an MPR grid replaces.
	 */
	public void layoutStep(int step)
	{
		long time = System.currentTimeMillis();
		boolean multiSelect = isMultiSelect();
		ListMultimap matchedDatasets = matchDatasets();
		// The slot total of each context across all layouts, set against how many of its slots
		// this pass has filled, gives findImageIndex its synonyms and used arguments.
		Map synonyms = countPerOption(model);
		Map usedCounts = Maps.newHashMap();
		MultipleSelectionHandler multipleSelection = SynchronizedToolFeature.getMultipleSelection(viewer);
		// The selection is saved before applyGrid resets it, so it can be restored afterwards.
		multipleSelection.saveMultipleSelection();
		boolean isNewGrid = applyGrid();
		int index = 0;
		int parentIndex = 0;
		List imageView = Lists.newArrayList();
		// Existing reslice series; reformatImage removes each one it reuses, so no later cell
		// takes it again.
		List resliceOptions = collectImages(viewer);
		Iterator stepIterator = model.getSteps().iterator();
		do
		{
			if(!stepIterator.hasNext())
				break;
			MonitorLayout layoutStep = (MonitorLayout)stepIterator.next();
			Iterator datasetIterator = layoutStep.getDatasets().iterator();
			while(datasetIterator.hasNext()) 
			{
				StudyContext source = (StudyContext)datasetIterator.next();
				List delivered = matchedDatasets.get(source);
				Integer used = (Integer)usedCounts.get(source);
				if(used == null)
					used = Integer.valueOf(0);
				usedCounts.put(source, Integer.valueOf(used.intValue() + 1));
				int newIndex = findImageIndex(delivered.size(), ((Integer)synonyms.get(source)).intValue(), step, used.intValue());
				// No series for this slot at this step, so the cell shows a status message from
				// getStatus.
				if(newIndex == -1)
				{
					layoutImage(index, source, getStatus(source.getSource()));
					index++;
				} else
				{
					ImageSeries image = (ImageSeries)delivered.get(newIndex);
					if(source.getReformatData() != null)
					{
						// A reformat goes ahead when this MonitorLayout's grid has one cell or no
						// MPR mode is set; an MPR request in a multi-cell layout shows a message
						// instead.
						if(layoutStep.getGrid().countLeafCells() == 1 || source.getReformatData().getMprMode() == null)
						{
							index += reformatImage(index, parentIndex, source, image, resliceOptions);
						} else
						{
							layoutImage(index, source, new MessageDatasetWrapper("MPR requires a 1x1 grid for this monitor", image.getDataset().getStudy().getStudyId()));
							index++;
						}
					} else
					{
						SeriesViewDescription description = layoutImage(index, source, image);
						if(description != null)
							imageView.add(description);
						FilmBox stackingScroller = viewer.getImageLayout().getSeriesView(index);
						if(stackingScroller != null)
						{
							stackingScroller.setEnabled(multiSelect);
							onViewBound(source, stackingScroller);
						}
						// Tags each view of the film box with the context's dataset type and its
						// full delivered list.
						applyToViews(viewer.getImageLayout(), index, source.getDatasetType(), delivered);
						index++;
					}
				}
			}
			parentIndex++;
		} while(true);
		OverlayFactory.updateLinkedStackingScrollerReferenceLines(viewer, imageView);
		if(shouldReplaceLayout(isNewGrid))
			multipleSelection.restoreMultipleSelection();
		viewer.getImageLayout().invalidateArea();
		viewer.getImageLayout().validateArea();
		loadStepOptions();
		Log.trace((new StringBuilder()).append("DefaultStepController takes ").append(System.currentTimeMillis() - time).append(" ms to layout the step ").append(step).toString());
		firstLayout = false;
	}

	/**
	 * On the first layout, the saved selection is restored only when the grid did not change and
	 * the viewport multiselection persistence preference is set; on later layouts it is always
	 * restored.
	 */
	private boolean shouldReplaceLayout(boolean newGrid)
	{
		if(firstLayout)
		{
			if(!newGrid && AppearancePreferenceStore.isViewportMultiselectionPersistence(viewer.getContext().getDisplaySettings().getPreferenceNode()))
				return true;
			else
				return false;
		} else
		{
			return true;
		}
	}

	// Falls back to earlier steps until the computed index lies within the delivered images.
	public static int findImageIndex(int images, int synonyms, int step, int used)
	{
		if(used >= synonyms)
			throw new IndexOutOfBoundsException();
		// Returns -1 for an empty delivery or once fallback has passed step 0. With two slots and
		// one image, the second slot (used 1) tries index 1 at step 0, which is past image 0, so
		// it falls to step -1 and gets -1.
		if(images < 1 || step < 0)
			return -1;
		// A single slot shows the step's image, capped at the last one: 3 images at step 5 show
		// image 2.
		if(synonyms == 1)
			return Math.min(images - 1, step);
		// Slots of one context take consecutive images per step. With 5 images and 2 slots, step 2
		// and used 1 give index 5, past the last image 4, so step 1 is tried and yields 3.
		int index = step * synonyms + used;
		if(index <= images - 1)
			return index;
		else
			return findImageIndex(images, synonyms, step - 1, used);
	}

	private static ImageView layoutReformatView(Viewer viewer, int index, StudyContext source, FilterKind reformat)
	{
		layoutImageInto(viewer, index, source, reformat);
		return viewer.getImageLayout().getSeriesView(index).getView(0);
	}

	/**
	 * Shows one reformat at index and returns how many cells it filled: 1 for a message or a plain
	 * reformat, otherwise the MPR grid's leaf-cell count.
	 */
	private int reformatImage(int index, int cellIndex, StudyContext source, ImageSeries image, List resliceOptions)
	{
		EventQueueUtilities.ensureEventDispatcherThread();
		ImageViewController liveMprReformatTool = AdvancedVisualizationPlugin.getController(viewer);
		if(liveMprReformatTool == null)
		{
			layoutImage(index, source, new MessageDatasetWrapper("Cannot reformat: the Advanced Visualization feature is not available", image.getDataset().getStudy().getStudyUid()));
			return 1;
		}
		FilterKind displayed = null;
		boolean isNewMpr = false;
		try
		{
			// An existing reslice whose label equals the series description is preferred, and it
			// is taken out of the list so it is used only once.
			FilterKind reformat = findImageByName(resliceOptions, image.getDataset().getDescription());
			if(reformat == null)
			{
				reformat = reformatLargestGroup(image, liveMprReformatTool);
				if(reformat == null)
				{
					layoutImage(index, source, new MessageDatasetWrapper("Reformat failed: Error occured while reformatting", image.getDataset().getStudy().getStudyUid()));
					return 1;
				} else
				{
					isNewMpr = true;
					displayed = reformat;
				}
			} else
			{
				resliceOptions.remove(reformat);
				displayed = reformat;
			}
			ImageView view = layoutReformatView(viewer, index, source, reformat);
			ReformatData reformatData = source.getReformatData();
			// Without an orientation in the protocol, the orientation is derived from the image
			// itself.
			liveMprReformatTool.setOrientation(view, reformatData.getViewOrientation() == null ? MprUtils.getOrientationForImage(image, image.getSeriesImageId()) : reformatData.getViewOrientation());
			// A slab thickness sets both the scale and the slabbing filter type; without one,
			// neither is touched.
			if(reformatData.getSlabThickness() != null)
			{
				liveMprReformatTool.setScale(view, reformatData.getSlabThickness().doubleValue());
				liveMprReformatTool.setFilterType(view, reformatData.getSlabbingAlgorithm().getFilterType());
			}
			ReformatData.MprMode mpr = reformatData.getMprMode();
			if(mpr == null)
				return 1;
			// The MPR mode's grid is spliced into the monitor grid at top-level cell cellIndex and
			// applied, so the four consecutive film boxes from index hold the MPR views.
			Grid grid = mpr.getGrid();
			assert grid.countLeafCells() == 4;
			Grid currentGrid = LayoutUtils.getMonitorGrid(viewer.getImageLayout());
			GridIconFactory.setCell(currentGrid, cellIndex, grid);
			viewer.getImageLayout().applyGridLayout(new GridElementLayout(currentGrid), false);
			// Default placement from index 4: bottom 4, right 5, top 6, left 7; the three-plus-one
			// case gives left 4, top 5, right 6, bottom 7.
			int bottom = index + 0;
			int right = index + 1;
			int top = index + 2;
			int left = index + 3;
			// Three-plus-one mode uses the cells in reverse order.
			if(mpr == ReformatData.MprMode.THREE_PLUS_ONE)
			{
				bottom = index + 3;
				right = index + 2;
				left = index + 0;
				top = index + 1;
			}
			liveMprReformatTool.positionAnnotation(viewer, reformat, top, right, left, bottom);
			Grid result = grid;
			return result.countLeafCells();
		}
		finally
		{
			// A reformat created here has its dataset released on every exit, after it was laid
			// out; reused reslices are not released.
			if(isNewMpr && displayed != null)
			{
				SessionSeries mpr = displayed.getDataset();
				mpr.release();
			}
		}
	}

	/**
	 * Builds a reformat from the first image of the series' largest grouping, labelled "Reformat "
	 * plus the description. An empty group gives null, which the caller shows as a failure.
	 */
	private FilterKind reformatLargestGroup(ImageSeries input, ImageViewController tool)
	{
		List largestGroup = ImageGridGroupingFactory.createImageGrouping(input).getLargestGroup();
		if(largestGroup.isEmpty())
			return null;
		return tool.createAnnotation(input, (ImageId)largestGroup.get(0), viewer.getContext().getSeriesSet(), (new StringBuilder()).append("Reformat ").append(input.getDataset().getDescription()).toString());
	}

	private static FilterKind findImageByName(List resliceOptions, String name)
	{
		Iterator iterator = resliceOptions.iterator();
		FilterKind option;
		do
		{
			if(!iterator.hasNext())
				break;
			option = (FilterKind)iterator.next();
			if(option.getLabel().equals(name))
				return option;
		} while(true);
		return null;
	}

	private static List collectImages(Viewer viewer)
	{
		List reformats = Lists.newArrayList();
		for(Iterator iterator = MammographyViews.imagesOfAll(StudyList.removeFiltered(viewer.getModel().getSeriesList(), false)).iterator(); iterator.hasNext();)
		{
			ImageSeries img = (ImageSeries)iterator.next();
			if(MprUtils.isReslice(img))
				reformats.add((FilterKind)img);
		}

		return reformats;
	}

	/**
	 * Picks the message for an empty cell, checking in order. A study still loading reports
	 * loading even if some series are hidden, and hidden series outrank visible ones. No study
	 * gives "No images" with an empty UID.
	 */
	public MessageDatasetWrapper getStatus(ChronologyTag key)
	{
		SessionStudy study = viewer.getHangingProtocolController().getAppliedTimeline().getStudyFor(key);
		if(study == null)
			return new MessageDatasetWrapper("No images", "");
		if(!allVisibleLoaded(viewer, study))
			return new MessageDatasetWrapper("Loading...", study.getStudyUid());
		if(containsHidden(study))
			return new MessageDatasetWrapper("Offline images", study.getStudyUid());
		if(containsVisible(study))
			return new MessageDatasetWrapper("No images, or error opening images", study.getStudyUid());
		else
			return new MessageDatasetWrapper("No images", study.getStudyUid());
	}

	private boolean atStart()
	{
		return stepState.isReady();
	}

	private boolean atEnd()
	{
		return stepState.isVisible();
	}

	public boolean isMultiSelect()
	{
		return true;
	}

	public void onViewBound(StudyContext studyContext, FilmBox stackingScroller)
	{
	}

	public SeriesViewDescription layoutImage(int filmBox, StudyContext source, ImageSeries image)
	{
		return layoutImageInto(viewer, filmBox, source, image);
	}

	/**
	 * Message wrappers are opened directly with an empty description; real series get window-level
	 * settings for their modality and are bound by series UID and frame index.
	 */
	public static SeriesViewDescription layoutImageInto(Viewer viewer, int index, StudyContext source, ImageSeries image)
	{
		SeriesViewDescription description;
		if(image instanceof MessageDatasetWrapper)
		{
			description = new SeriesViewDescription();
			viewer.getImageLayout().openSeries(index, image, description);
		} else
		{
			description = WindowLevelHelper.applyWindowLevel(source, viewer.getContext(), ModalityRegistry.forModality(image.getModality()));
			viewer.getImageLayout().setSeries(index, image.createSeriesHandle().getSeriesUid(), image.createSeriesHandle().getFrameIndex(), PersistentImageId.NOT_USED, description);
		}
		return description;
	}

	public ListMultimap matchDatasets()
	{
		Log.trace((new StringBuilder()).append("----Finding matching datasets for ").append(model).toString());
		CachingLookup index = new CachingLookup();
		ControlFile controlFile = viewer.getContext().getControlFile();
		SeriesInfo studies = new SeriesInfo(controlFile);
		return model.match(viewer.getHangingProtocolController().getAppliedTimeline(), index, studies);
	}

	public void applyToViews(ViewingArea area, int index, DatasetType source, List images)
	{
		ImageView views[] = area.getSeriesView(index).getViews();
		for(int i = 0; i < views.length; i++)
		{
			ImageView view = views[i];
			view.getAnnotationModel().setAttribute(AttributeLabels.LAYOUT_VIEW, createFilterSource(source, images));
		}

	}

	public static ValueSnapshot createFilterSource(final DatasetType type, final List images)
	{
		return new ValueSnapshot()
		{
			public Pair snapshot()
			{
				return new Pair(type, images);
			}

			public boolean hasValue()
			{
				return true;
			}
		};
	}

	/**
	 * Builds one grid from every MonitorLayout's grid, fitted to the panel, and applies it. It
	 * returns whether the layout was new, which shouldReplaceLayout reads. The selection is reset
	 * every time.
	 */
	public boolean applyGrid()
	{
		ViewingArea area = viewer.getImageLayout();
		Grid grid = LayoutUtils.adoptGrid(area.getPanel(), new Grid(gridSizes(model.getSteps())));
		boolean isNewGrid = area.applyGridLayout(new GridElementLayout(grid), false);
		area.resetSelection();
		return isNewGrid;
	}

	private static List gridSizes(List layoutSteps)
	{
		List grids = new ArrayList();
		for(Iterator iterator = layoutSteps.iterator(); iterator.hasNext();)
		{
			MonitorLayout step = (MonitorLayout)iterator.next();
			grids.add(step.getGrid());
		}

		return grids;
	}

	/**
	 * True when at least one step exists and some matched option is available, or when no options
	 * are matched.
	 */
	public boolean hasLayoutSteps()
	{
		return maxStepCount(model) > 0 && anyOptionApplies();
	}

	/**
	 * True when every image-bearing series of the study is either known to the viewer, shown or
	 * hidden, or is itself hidden; a study with no such series counts as loaded.
	 */
	public static boolean allVisibleLoaded(Viewer viewer, SessionStudy study)
	{
		Set visibleAndHiddenSeries = Sets.newHashSet(seriesUids(viewer, false));
		visibleAndHiddenSeries.addAll(seriesUids(viewer, true));
		for(Iterator iterator = modalityImages(study).iterator(); iterator.hasNext();)
		{
			SessionSeries series = (SessionSeries)iterator.next();
			boolean knownToExist = visibleAndHiddenSeries.contains(series.getSeriesUid());
			if(!(knownToExist || series.isHidden()))
				return false;
		}

		return true;
	}

	public boolean containsVisible(SessionStudy study)
	{
		return containsAny(study, seriesUids(viewer, false));
	}

	public boolean containsHidden(SessionStudy study)
	{
		return containsAny(study, seriesUids(viewer, true));
	}

	/** The UIDs of the viewer's series that are hidden, or of those that are shown. */
	private static Set seriesUids(Viewer viewer, boolean hidden)
	{
		Set uids = Sets.newHashSet();
		for(Iterator iterator = viewer.getModel().getSeriesList().iterator(); iterator.hasNext();)
		{
			SessionSeries series = (SessionSeries)iterator.next();
			if(series.isHidden() == hidden)
				uids.add(series.getSeriesUid());
		}
		return uids;
	}

	private static boolean containsAny(SessionStudy study, Set seriesUids)
	{
		for(Iterator iterator = modalityImages(study).iterator(); iterator.hasNext();)
		{
			SessionSeries series = (SessionSeries)iterator.next();
			boolean containedInSeries = seriesUids.contains(series.getSeriesUid());
			if(containedInSeries)
				return true;
		}

		return false;
	}

	private static List modalityImages(SessionStudy study)
	{
		List modalityImageSeries = new ArrayList();
		Iterator iterator = study.getSeries().iterator();
		do
		{
			if(!iterator.hasNext())
				break;
			SessionSeries series = (SessionSeries)iterator.next();
			if(series.getModality().isModalityWithImages())
				modalityImageSeries.add(series);
		} while(true);
		return modalityImageSeries;
	}

	/**
	 * Number of steps the model spans. For each context it takes the getPriority value, cuts it to
	 * 1 for any source other than CURRENT, divides it by the context's slot count and rounds up;
	 * the largest result wins. A CURRENT context with value 5 in 2 slots gives 3, and an empty
	 * model gives 0.
	 */
	public static int maxStepCount(RealizedStep model)
	{
		Map datasetInstances = countPerOption(model);
		int maxStepCount = 0;
		for(Iterator iterator = datasetInstances.keySet().iterator(); iterator.hasNext();)
		{
			StudyContext source = (StudyContext)iterator.next();
			int priors = model.getPriority(source);
			if(source.getSource() != PriorKeys.CURRENT && priors > 0)
				priors = 1;
			int synonyms = ((Integer)datasetInstances.get(source)).intValue();
			if(synonyms > 1)
				priors = (int)Math.ceil((double)priors / (double)synonyms);
			maxStepCount = Math.max(maxStepCount, priors);
		}

		return maxStepCount;
	}

	/**
	 * Counts how often each StudyContext appears across all MonitorLayouts; equal contexts share
	 * one entry.
	 */
	public static Map countPerOption(RealizedStep model)
	{
		Map datasetInstances = Maps.newHashMap();
		Iterator stepIterator = model.getSteps().iterator();
		do
		{
			if(!stepIterator.hasNext())
				break;
			MonitorLayout step = (MonitorLayout)stepIterator.next();
			Iterator datasetIterator = step.getDatasets().iterator();
			while(datasetIterator.hasNext()) 
			{
				StudyContext source = (StudyContext)datasetIterator.next();
				Integer synonyms = (Integer)datasetInstances.get(source);
				if(synonyms == null)
					synonyms = Integer.valueOf(0);
				datasetInstances.put(source, Integer.valueOf(synonyms.intValue() + 1));
			}
		} while(true);
		return datasetInstances;
	}

	/**
	 * Builds a control for every matched option on each call, iterating a copy of the list. Only
	 * the first non-null control ever becomes stepState, because stateLoaded stays true
	 * afterwards.
	 */
	private void loadStepOptions()
	{
		for(Iterator iterator = (new ArrayList(model.getMatchedSets())).iterator(); iterator.hasNext();)
		{
			StepOption matchedSet = (StepOption)iterator.next();
			ViewerControl remainingState = resolveStep(matchedSet).createControl(viewer, model);
			if(!stateLoaded && remainingState != null)
			{
				stepState = remainingState;
				stateLoaded = true;
			}
		}

	}

	private static EntryFactory resolveStep(StepOption option)
	{
		return ToolFactory.createTool(option);
	}

	private void disposeStepOptions()
	{
		for(Iterator iterator = model.getMatchedSets().iterator(); iterator.hasNext();)
		{
			StepOption option = (StepOption)iterator.next();
			EntryFactory loader = resolveStep(option);
			loader.dispose(viewer);
		}

	}

	/**
	 * An empty option list counts as applying; otherwise true once any option's factory is
	 * available for the viewer.
	 */
	private boolean anyOptionApplies()
	{
		if(model.getMatchedSets().isEmpty())
			return true;
		Iterator iterator = model.getMatchedSets().iterator();
		StepOption option;
		do
		{
			if(!iterator.hasNext())
				break;
			option = (StepOption)iterator.next();
			EntryFactory loader = resolveStep(option);
			if(loader.isAvailable(viewer))
				return true;
		} while(true);
		return false;
	}

	/**
	 * Placeholder control: isReady and isVisible are false, so refresh and activate always change
	 * the step index, and every other method does nothing.
	 */
	private static ViewerControl createEmptyState()
	{
		return new ViewerControl()
		{

			public boolean isReady()
			{
				return false;
			}

			public boolean isVisible()
			{
				return false;
			}

			public void refresh()
			{
			}

			public void reset()
			{
			}

			public void activate()
			{
			}

			public void dispose()
			{
			}

			public void close()
			{
			}
		}
;
	}

	public Viewer getViewer()
	{
		return viewer;
	}

	public RealizedStep getModel()
	{
		return model;
	}

}
