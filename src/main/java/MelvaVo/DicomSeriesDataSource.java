/*
 * Image series backed by DICOM data that keeps one parameter object per image id and hands out
 * pixel buffers through an ImageBufferCache. The constructor builds the loader before the buffer
 * cache, because the cache is created from it. It then registers every image already in the
 * reader's header and finally subscribes the cache to AccessControl. load undoes that subscription
 * and frees buffers before the superclass reload. New DICOM objects enter through addDicomImage,
 * which extends the header and then reuses addImages; the synchronized imageParameters map
 * supplies the image count.
 */
package MelvaVo;

import FileUtilities.DirectoryLock;

import StringUtilities.StringPad;

import com.garberex.dicom.DicomObject;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.DicomSeriesHeader;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.imaging.series.SeriesHeaderUtils;
import com.syrobex.lib.imaging.transform.ImageGrid;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.rendering.ImageParameters;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MultiHashMap;

public class DicomSeriesDataSource extends ImageSeries
{
	private final ImageBufferCache seriesListener;
	private final AbstractVolumeCache loader;
	/**
	 * Maps ImageId to SeriesImageParameters. Its size is what getImageCount reports, so an image
	 * counts only after addImages has stored its parameters.
	 */
	private final Map imageParameters = Collections.synchronizedMap(new HashMap());

	public DicomSeriesDataSource(DirectoryLock directoryLock, int pCurrentFrameNumber, TransferQueue reader)
	{
		super(pCurrentFrameNumber, reader, new CalibrationFactorStore());
		this.loader = createLoader(directoryLock);
		this.seriesListener = new ImageBufferCache(loader, this);
		// Must run after seriesListener is assigned, because addImages calls
		// seriesListener.createBuffer.
		loadImages(reader.getSeriesHeader());
		AccessControl.getInstance().addListener(seriesListener);
	}

	private AbstractVolumeCache createLoader(DirectoryLock directoryLock)
	{
		// Every progress report from the loader asks AccessControl to release its cache.
		return AbstractVolumeCache.createCache(directoryLock, this, new ProgressCallback()
		{
			@Override
			public void onProgress()
			{
				AccessControl.getInstance().releaseCache();
			}
		});
	}

	@Override
	public void load()
	{
		// Unsubscribing and freeing buffers happen before super.load(), so the cache stops
		// reacting to AccessControl before the series is reloaded.
		AccessControl.getInstance().removeListener(seriesListener);
		seriesListener.releaseBuffers();
		printSeriesTrace();
		super.load();
	}

	private void printSeriesTrace()
	{
		String seriesUid = getSeriesHeader().getSeriesInstanceUid();
		DebugManager.getDefault().printTrace(seriesUid + ": " + IoMetrics.describeIo(loader.getFrameCache()));
	}

	private void loadImages(SeriesHeader header)
	{
		// groups the image ids by their SOP instance UID
		Map idsByUid = new MultiHashMap();
		for (Iterator iter = getImageIds().iterator(); iter.hasNext();)
		{
			ImageId id = (ImageId) iter.next();
			String sopUid = header.getImageSopInstanceUid(id);
			idsByUid.put(sopUid, id);
		}
		// One addImages call per distinct SOP instance UID. For example, ids A and B with UID u1
		// and id C with u2 give two calls, [A, B] and [C].
		for (Iterator iter = idsByUid.keySet().iterator(); iter.hasNext();)
		{
			String sopUid = (String) iter.next();
			addImages(header, (Collection) idsByUid.get(sopUid));
		}
	}

	@Override
	public synchronized void addImages(SeriesHeader header, Collection imageIds)
	{
		List buffers = new ArrayList(imageIds.size());
		for (Iterator imageIterator = imageIds.iterator(); imageIterator.hasNext();)
		{
			ImageId imageId = (ImageId) imageIterator.next();
			int nPixels = SeriesHeaderUtils.getNumberOfPixels(header, imageId);
			int nComponents = DicomPixelUtils.getComponentCount(header, imageId);
			ImageGrid grid = SeriesHeaderUtils.getImageGrid(header, imageId);
			// Each image overwrites the series grid, so after the loop the series data holds the
			// grid of the last id in the batch.
			getSeriesData().setImageGrid(grid);
			SeriesImageParameters parameters = SeriesImageParameters.createFromGrid(header, grid, getSeriesData());
			imageParameters.put(imageId, parameters);
			buffers.add(seriesListener.createBuffer(imageId, nPixels, nComponents));
		}
		loader.storeBuffers(buffers);
		loader.attachWriteContext(buffers);
		getSeriesData().close();
		clearViewed();
	}

	public ImageId addDicomImage(DicomObject dicomObject)
	{
		// Read before addSopInstance and used as the header index of the new image. With 5 images
		// stored, getImageId(5) is read back.
		int imageIndex = getImageCount();
		DicomSeriesHeader header = (DicomSeriesHeader) getDataset().getSeriesHeader();
		try
		{
			Collection addedUids = header.addSopInstance(dicomObject);
			// An empty result means the header added no instance, so nothing is registered and
			// null is returned.
			if (addedUids.isEmpty())
				return null;
		} catch (IllegalArgumentException e)
		{
			DebugManager.getDefault().printException("Could not add image from DicomObject " + dicomObject, e);
			return null;
		}
		ImageId imageId = header.getImageId(imageIndex);
		// The image source learns the new id before addImages creates its parameters and buffer.
		getImageSource().addImage(imageId);
		addImages(header, Collections.singletonList(imageId));
		return imageId;
	}

	@Override
	public synchronized int getImageCount()
	{
		return imageParameters.size();
	}

	@Override
	public ImageParameters getImageParameters(ImageId imageId)
	{
		return findParameters(imageId);
	}

	private SeriesImageParameters findParameters(ImageId imageId)
	{
		// Null for an id that never passed through addImages.
		return (SeriesImageParameters) imageParameters.get(imageId);
	}

	@Override
	public CachedImage getImageData(ImageId imageId)
	{
		return seriesListener.getBuffer(imageId);
	}

	@Override
	public void dump(PrintStream out, int indentLevel)
	{
		String ins = StringPad.getIndentSpaces(indentLevel);
		out.println(ins + this);
	}

	public static DicomSeriesDataSource create(SeriesSet seriesSet, SeriesHeader seriesHeader)
	{
		// The callback lets the reader construct the data source with its own DirectoryLock,
		// starting at frame 0. The acquired series is cast back to this class.
		TransferQueue seriesReader = SingleSeriesReader.createSeriesReader(seriesHeader,
				new DirectoryLockLoader()
				{
					@Override
					public ImageSeries open(DirectoryLock directoryLock, TransferQueue reader)
					{
						return new DicomSeriesDataSource(directoryLock, 0, reader);
					}
				});
		return (DicomSeriesDataSource) SingleSeriesReader.acquireReader(seriesSet, seriesReader, SeriesCategory.internal);
	}
}
