/*
 * Streams the images of one series. It keeps, per key, a current index into that key's group of
 * images, and requests the current images from a SeriesImageSource when keys are selected or
 * stepped. It rebuilds persistent image IDs when refreshed. Construction must happen on the event
 * thread; it derives an ImageId-to-key map and registers an ImageLoadCallback as the source's
 * receiver. Every image request cancels a pending disconnect task; scheduleDisconnect arms a
 * DisconnectTimerTask that later refreshes through the executor if nothing is requested. perform
 * cancels the timer, closes the source and sets closed, after which refresh returns at once.
 */
package MelvaVo;

import XmlSchema.ViewerLayoutProtocol.ColourMapMode;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.syrobex.lib.dicomtools.ImageDicomValueAccessor;
import com.syrobex.lib.imaging.DisplayShutter;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.WindowLevel;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.rendering.ColourmapParameters;
import com.syrobex.lib.rendering.DefaultImageRendererDataProvider;
import com.syrobex.lib.rendering.DisplayParameters;
import com.syrobex.lib.rendering.ImageParameters;
import com.syrobex.lib.rendering.ImageParametersFactory;
import com.syrobex.lib.rendering.ImagePixelSource;
import com.syrobex.lib.rendering.ImageRendererDataProvider;
import com.syrobex.lib.rendering.SimplePixelSourceFactory;
import com.syrobex.lib.rendering.util.RenderingDicomUtils;
import com.syrobex.lib.waveletclient.imagesource.SeriesImageSource;
import com.syrobex.tools.lib.math.RangeUtilities;

import java.awt.Dimension;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ImageStreamingState extends AbstractSeriesImageSource
{
	private static final String NAME = "Image Streaming";
	/**
	 * Static, so one Timer, and its single background thread, runs the disconnect tasks of every
	 * instance; cancelDisconnect purges it to drop cancelled entries.
	 */
	private static final Timer disconnectTimer = new Timer();
	/**
	 * Five seconds between scheduling and the task firing.
	 */
	private static final long DISCONNECT_DELAY_MS = 5000;//ms

	private final EventThreadInvoker executor;
	private final ToolListener errorReporter;
	private final SeriesHeader	seriesHeader;
	/**
	 * Maps a regular ImageId to the List of ImageIds in its group; getGroupImages reads it after
	 * translating a key's persistent ID.
	 */
	private final ImmutableMap imageGroups;
	/**
	 * Reverse lookup from every ImageId in any item's group to the MammographyImageKey that owns
	 * the group.
	 */
	private final ImmutableMap imageToGroup;
	/**
	 * Keys passed to setSelectedKeys. While it is non-empty, DisconnectTimerTask does not refresh.
	 */
	private final Set requestedImages = Sets.newHashSet();
	/**
	 * Mutable copy of the constructor's indices: key to Integer position within that key's group
	 * list.
	 */
	private final Map imageIndices;
	private final SeriesImageSource imageSource;
	/**
	 * Replaced by setPersistentImageIds, which asserts the event thread first.
	 */
	private ImmutableMap currentRenderData;
	/**
	 * Set by perform; refresh checks it and returns without touching render data.
	 */
	private boolean closed = false;
	private boolean dirty;
	/**
	 * Null when no disconnect is pending; cancelDisconnect relies on this to return early.
	 */
	private TimerTask disconnectTask;

	public ImageStreamingState(StateMachine stateMachine, ProtocolCallback callback, ImmutableList items,
				EventThreadInvoker executor, ToolListener errorReporter, ColourMapSetting colourSetting,
				SeriesHeader header, ImmutableMap storedRenderData, ImmutableMap images, ImmutableMap indices,
				SeriesImageSource source, boolean isModified)
	{
		super(stateMachine, callback, items);

		// This state expects to be constructed from the event thread.
		executor.ensureEventThread();

		this.executor = (EventThreadInvoker)Preconditions.checkNotNull(executor);
		this.errorReporter = (ToolListener)Preconditions.checkNotNull(errorReporter);
		this.seriesHeader = (SeriesHeader)Preconditions.checkNotNull(header);
		this.currentRenderData = (ImmutableMap)Preconditions.checkNotNull(storedRenderData);
		this.imageGroups = (ImmutableMap)Preconditions.checkNotNull(images);
		// Needs seriesHeader and imageGroups, so it must stay after both assignments.
		this.imageToGroup = buildImageToGroupMap(seriesHeader, imageGroups, getItemList());
		// A copy, so changeImageIndex updates do not write into the caller's map.
		this.imageIndices = Maps.newHashMap(indices);

		// Set up the image source.
		this.imageSource = (SeriesImageSource)Preconditions.checkNotNull(source);
		// colourSetting is not kept as a field; only the receiver holds it.
		imageSource.setImageReceiver(new ImageLoadCallback(this, colourSetting));
		this.dirty = isModified;
	}

	/**
	 * For each item (cast to MammographyImageKey), resolves its group and maps every ImageId in it
	 * to that item. Guava's builder rejects duplicate keys at build, so an image in two items'
	 * groups fails construction. Every item's image must resolve to a group.
	 */
	private static ImmutableMap buildImageToGroupMap(SeriesHeader header, ImmutableMap imageGroups, ImmutableList items)
	{
		ImmutableMap.Builder		result = ImmutableMap.builder();

		for (Iterator it = items.iterator(); it.hasNext();)
		{
			MammographyImageKey	imageKey = (MammographyImageKey)it.next();

			for (Iterator imageIds = getGroupImages(header, imageGroups, imageKey.getImageId()).iterator(); imageIds.hasNext();)
			{
				ImageId		imageId = (ImageId)imageIds.next();
				result.put(imageId, imageKey);
			}
		}

		return result.build();
	}

	/**
	 * The key's persistent ID is resolved through the header to a regular ImageId, which is then
	 * the lookup key into imageGroups.
	 */
	private static List getGroupImages(SeriesHeader header, ImmutableMap imageGroups, ImageKey imageKey)
	{
		// Translate the persistent image ID into a regular one.
		ImageId		imageId = header.findImageId(imageKey.toPersistentImageId());
		return (List)imageGroups.get(imageId);
	}

	/**
	 * Arms a one-shot task to fire DISCONNECT_DELAY_MS later and records it so the next request
	 * can cancel it.
	 */
	private void scheduleDisconnect()
	{
		disconnectTask = createDisconnectTask();
		disconnectTimer.schedule(disconnectTask, DISCONNECT_DELAY_MS);
		log("Scheduling disconnection timer task.");
	}

	private TimerTask createDisconnectTask()
	{
		return new DisconnectTimerTask(this);
	}

	/**
	 * No-op when nothing is pending. Otherwise it cancels the task and nulls the field, so a
	 * second call returns at once. It then purges the shared timer's queue of cancelled tasks.
	 */
	private void cancelDisconnect()
	{
		if (disconnectTask == null)
		{
			return;
		}

		log("Cancelling disconnection timer task.");
		disconnectTask.cancel();
		disconnectTask = null;
		disconnectTimer.purge();

		return;
	}

	/**
	 * Bundles everything a renderer needs for one image: image parameters from the DICOM values
	 * and raw minimum, a pixel source over the raw samples, display parameters from the colour
	 * setting, the raw width and height, and an overlay plane.
	 */
	private ImageRendererDataProvider createRendererData(
		ImageId imageId,
		ColourMapSetting colourSetting,
		ImageDicomValueAccessor imageValues,
		RawImage rawImage,
		DisplayShutter displayShutter,
		ImmutableList windowLevelPresets)
	{
		ImageParameters imageParameters = ImageParametersFactory.createImageParameters(imageValues, rawImage.getMinValue(), imageId);
		ImagePixelSource pixels = createPixelSource(rawImage);
		DisplayParameters displayParameters = createDisplayParameters(
			imageValues,
			colourSetting.getMapping(),
			colourSetting.getColourMapMode(),
			imageId);
		Dimension size = new Dimension(rawImage.getWidth(), rawImage.getHeight());
		// The overlay plane argument is the raw image's maximum sample value.
		int overlayPlane = rawImage.getMaxValue();
		DefaultImageRendererDataProvider rendererData = new DefaultImageRendererDataProvider(
			imageId,
			imageParameters,
			pixels,
			displayParameters,
			displayShutter,
			windowLevelPresets,
			size,
			overlayPlane);
		return rendererData;
	}

	/**
	 * Wraps the raw samples together with their width, height, depth, spacing and signedness.
	 */
	private static ImagePixelSource createPixelSource(RawImage rawImage)
	{
		return SimplePixelSourceFactory.createPixelSource(
			rawImage.getSamples(),
			rawImage.getWidth(),
			rawImage.getHeight(),
			rawImage.getDepth(),
			rawImage.getSpacing(),
			rawImage.isSigned(),
			1);
	}

	/**
	 * Builds a DisplayDataProvider over the group lists. The window-level policy is applied
	 * through it for the queried image, a colourmap is made from the DICOM values and that result,
	 * and the colour map mode is applied to the display parameters.
	 */
	private DisplayParameters createDisplayParameters(
		ImageDicomValueAccessor values,
		WindowLevelPolicy windowLevelPolicy,
		ColourMapMode colourMapMode,
		ImageId queryImageId)
	{
		DisplayDataProvider dataProvider =
			new DisplayDataProvider()
				{
					// Captures the outer fields so every provider method queries the same header
					// and group map.
					private final SeriesHeader header = seriesHeader;
					private final ImmutableMap groups = imageGroups;

					@Override
					public WindowLevel getWindowLevel(ImageId queryId)
					{
						// groups is keyed by regular ImageId; a query ID that is not a group key
						// passes a null list on.
						return LayoutConfigurator.calculateWindowLevel(header, (List)groups.get(queryId), queryId);
					}

					@Override
					public WindowLevelPreset[] getDisplayShutters(ImageId queryId)
					{
						return LayoutConfigurator.calculatePresets(header, (List)groups.get(queryId));
					}

					@Override
					public WindowLevel getDefaultWindowLevel(ImageId queryId)
					{
						return LayoutConfigurator.calculateDefaultWindowLevel(header, (List)groups.get(queryId));
					}
				};
		ColourmapParameters colourmap =
			RenderingDicomUtils.createColourmapParameters(
				values,
				LayoutConfigurator.applyWindowLevelPolicy(windowLevelPolicy, dataProvider, queryImageId));
		DisplayParameters params = ColourMapApplier.applyColourMapMode(new DisplayParameters(colourmap), colourMapMode);
		return params;
	}

	@Override
	public String getName()
	{
		return NAME;
	}

	@Override
	public void setSelectedKeys(ImmutableSet keys)
	{
		// addAll returns false when every key is already present, including for an empty set, and
		// then no request is sent.
		if (!requestedImages.addAll(keys))
		{
			// Nothing new was selected.
			return;
		}

		// Request the current image of every selected key.
		ImmutableSet.Builder imageIds = ImmutableSet.builder();

		// Iterates the whole accumulated set, not just the new keys. Example: requested {A} and
		// selecting {A, B} re-requests A's current image along with B's.
		for (Iterator it = requestedImages.iterator(); it.hasNext();)
		{
			ImageKey imageKey = (ImageKey)it.next();
			imageIds.add(getCurrentImageId(imageKey));
		}

		sendImageRequest(imageIds.build());
	}

	/**
	 * Only a real index change reaches setSelectedKeys and sets dirty; an offset that clamps back
	 * to the same index does nothing.
	 */
	@Override
	public void setImageIndex(ImageKey imageKey, int indexOffset)
	{
		if (changeImageIndex(imageKey, indexOffset))
		{
			setSelectedKeys(ImmutableSet.of(imageKey));
			dirty = true;
		}
	}

	/**
	 * Steps a key's index by the offset, clamps it into the group and stores it, returning whether
	 * it moved. Example: index 2 in a group of five (max 4) with offset +4 gives 6, clamped to 4,
	 * stored, true; at 4 with +1 it stays 4 and returns false. The key must already have an index,
	 * or unboxing the null map value throws.
	 */
	private boolean changeImageIndex(ImageKey imageKey, int indexOffset)
	{
		// Get the current image index...
		int imageIndex = ((Integer)imageIndices.get(imageKey)).intValue();
		int maxImageIndex = getGroupImages(seriesHeader, imageGroups, imageKey).size() - 1;
		// Get the desired new image index.
		int newImageIndex =
			RangeUtilities.clamp(imageIndex + indexOffset, 0, maxImageIndex);
		imageIndices.put(imageKey, Integer.valueOf(newImageIndex));
		return imageIndex != newImageIndex;
	}

	/**
	 * Exceptions from requestImages go to errorReporter and are not rethrown, so callers continue
	 * normally.
	 */
	private void sendImageRequest(ImmutableSet imageIds)
	{
		// If we had a timer, cancel it!
		cancelDisconnect();

		try
		{
			imageSource.requestImages(imageIds);
		}
		catch (Exception e)
		{
			errorReporter.onError(e);
		}
	}

	private ImageId getCurrentImageId(ImageKey imageKey)
	{
		ImageId imageId = getImageIdAt(imageKey, ((Integer)imageIndices.get(imageKey)).intValue());
		return imageId;
	}

	/**
	 * Indexes into the key's group list; the index comes from imageIndices, which changeImageIndex
	 * keeps clamped within it.
	 */
	private ImageId getImageIdAt(ImageKey imageKey, int imageIndex)
	{
		return (ImageId)getGroupImages(seriesHeader, imageGroups, imageKey).get(imageIndex);
	}

	/**
	 * Reached from DisconnectTimerTask through triggerRefresh on the executor. It rebuilds render
	 * data from the current indices, maps it through the descriptor, and stores the result via
	 * setPersistentImageIds.
	 */
	private void refresh()
	{
		if (closed)
		{
			return;
		}

		// Reset the render data with the current values.
		ImmutableMap persistentImageIds = getDescriptor().buildImageMap(getItemList(), buildRenderData());
		setPersistentImageIds(persistentImageIds);
	}

	/**
	 * For each key, takes the ImageId at its current index and stores createImageId of that
	 * image's DICOM value accessor.
	 */
	private ImmutableMap buildRenderData()
	{
		ImmutableMap.Builder result = ImmutableMap.builder();

		for (Iterator it = imageIndices.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry entry = (Map.Entry)it.next();
			ImageKey imageKey = (ImageKey)entry.getKey();
			ImageId imageId = getImageIdAt(imageKey, ((Integer)entry.getValue()).intValue());
			result.put(imageKey, createImageId(seriesHeader.getValueAccessor(imageId)));
		}

		return result.build();
	}

	/**
	 * Recomputed from imageIndices on each call, exactly as buildRenderData does, rather than
	 * returned from currentRenderData.
	 */
	@Override
	public ImmutableMap getPersistentImageIds()
	{
		ImmutableMap.Builder result = ImmutableMap.builder();

		for (Iterator it = imageIndices.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry entry = (Map.Entry)it.next();
			ImageKey imageKey = (ImageKey)entry.getKey();
			ImageId imageId = getImageIdAt(imageKey, ((Integer)entry.getValue()).intValue());
			result.put(imageKey, createImageId(seriesHeader.getValueAccessor(imageId)));
		}

		return result.build();
	}

	private void log(String message)
	{
		// Messages read class name, series instance UID and message, separated by colons.
		Log.debug(getClass().getSimpleName() + ":" + seriesHeader.getSeriesInstanceUid() + ":" + message);
	}

	@Override
	public void setPersistentImageIds(ImmutableMap imageIds)
	{
		executor.ensureEventThread();
		this.currentRenderData = imageIds;
	}

	/**
	 * Order matters: the timer is cancelled before the source closes, and closed is set last.
	 */
	@Override
	public void perform()
	{
		// Cancel the disconnect timer, if it's scheduled.
		cancelDisconnect();

		// Close the image source.
		imageSource.close();
		closed = true;
	}

	/**
	 * These static accessors give collaborators such as DisconnectTimerTask reach into private
	 * fields and methods.
	 */
	public static EventThreadInvoker executor(ImageStreamingState state)
	{
		return state.executor;
	}

	public static SeriesHeader header(ImageStreamingState state)
	{
		return state.seriesHeader;
	}

	public static ImageRendererDataProvider createRendererData(
		ImageStreamingState state,
		ImageId imageId,
		ColourMapSetting colourSetting,
		ImageDicomValueAccessor imageValues,
		RawImage rawImage,
		DisplayShutter displayShutter,
		ImmutableList windowLevelPresets)
	{
		return state.createRendererData(imageId, colourSetting, imageValues, rawImage, displayShutter, windowLevelPresets);
	}

	public static ImmutableMap imageToGroup(ImageStreamingState state)
	{
		return state.imageToGroup;
	}

	public static Set requestedImages(ImageStreamingState state)
	{
		// Returns the live set itself, so callers see later additions.
		return state.requestedImages;
	}

	public static ImageId currentImageId(ImageStreamingState state, ImageKey imageKey)
	{
		return state.getCurrentImageId(imageKey);
	}

	public static boolean isDirty(ImageStreamingState state)
	{
		return state.dirty;
	}

	/**
	 * Returns the value just assigned.
	 */
	public static boolean setDirty(ImageStreamingState state, boolean isDirty)
	{
		return state.dirty = isDirty;
	}

	public static void scheduleDisconnect(ImageStreamingState state)
	{
		state.scheduleDisconnect();
	}

	public static void triggerRefresh(ImageStreamingState state)
	{
		state.refresh();
	}

	public static ToolListener errorReporter(ImageStreamingState state)
	{
		return state.errorReporter;
	}

	public static ImmutableMap getCurrentRenderData(ImageStreamingState state)
	{
		return state.currentRenderData;
	}

	public static void logMessage(ImageStreamingState state, String message)
	{
		state.log(message);
	}

}
