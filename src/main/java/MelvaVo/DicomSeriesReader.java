/*
 * Builds a DICOM series either from a list of files or from a ready series header, and serves its
 * images through the transfer queue. For a file list, loadFiles reads each header, preferring
 * copies stored in a zip beside the files, maps each SOP instance UID to its file and builds the
 * series header from the collected datasets. createReader then creates every dataset. For
 * file-list series it dispatches a task that reads pixels straight from the mapped files; other
 * series go through a memory-threshold cache. Errors raised while reading pixels are collected and
 * handed out by getErrors.
 */
package MelvaVo;

import FileUtilities.DirectoryLock;

import StringUtilities.StringCheck;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.syrobex.lib.dicomtools.DefaultDicomObjectSupplier;
import com.syrobex.lib.dicomtools.DicomFile;
import com.syrobex.lib.dicomtools.DicomUtils;
import com.syrobex.lib.dicomtools.PixelFile;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.SampleSink;
import com.syrobex.lib.imaging.series.DicomSeriesHeader;
import com.syrobex.lib.imaging.series.ElementMatcher;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.imaging.series.SeriesHeaderUtils;
import com.syrobex.lib.j2cprotocol.J2cProtocolException;
import com.syrobex.lib.logging.DebugManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DicomSeriesReader
		extends TransferQueue
{
	public static final String HEADER_ZIP_NAME = "SeriesHeader.zip";
	private static final int READ_BUFFER_SIZE = 256 * 1024; // 256 kB

	/**
	 * Filled by loadFiles and read by the image-loading task to find the file behind an image;
	 * every access goes through this object's lock.
	 */
	private final Map sopUidToFile = Maps.newHashMap();
	private final List errors = Lists.newArrayList();
	/**
	 * Set by loadFiles when some files are missing or lack a UID; cleared by
	 * takeIncompleteMessage.
	 */
	private String incompleteMessage = null;
	/**
	 * Also decides isComplete, which pixel-loading path createReader dispatches, and whether
	 * ensureLoaded sets the zoom.
	 */
	private final boolean fromFileList; // true when the series was built from
										// a list of files

	public DicomSeriesReader(List fileList, SeriesMatcherFactory matcherFactory)
			throws IOException, DicomException, J2cProtocolException
	{
		fromFileList = true;
		this.loadFiles(fileList, matcherFactory.createMatcher(false));
	}

	public DicomSeriesReader(SeriesHeader header,
			SeriesMatcherFactory matcherFactory)
			throws IOException, DicomException, J2cProtocolException
	{
		super();
		fromFileList = false;
		this.setSeriesWithMatcher(header, matcherFactory.createMatcher(false));
	}

	public synchronized List getErrors()
	{
		return Lists.newArrayList(this.errors);
	}

	private synchronized void addError(Throwable exception)
	{
		this.errors.add(exception);
	}

	/**
	 * Hands out the pending message once: a second call returns null until loadFiles sets it
	 * again.
	 */
	public String takeIncompleteMessage()
	{
		String message = this.incompleteMessage;
		this.incompleteMessage = null;
		return message;
	}

	public void loadFiles(List fileList, ElementMatcher matcher)
			throws IOException, DicomException
	{
		List datasets = new ArrayList(fileList.size());
		// The list must not be empty, since its first file picks the folder searched for the zip
		// of headers; files in other folders only get headers read from disk.
		File file1 = (File) fileList.get(0);
		File zipHeaderFile = new File(file1.getParent(), HEADER_ZIP_NAME);

		Map zipHeaders = this.readZipHeaders(zipHeaderFile);
		int numberMissing = 0;

		for (Iterator it = fileList.iterator(); it.hasNext();)
		{
			File file = (File) it.next();
			if (!file.exists())
			{
				Log.warning("Missing DICOM file: "
						+ file.getAbsolutePath());
				numberMissing++;
			}
			else
			{
				DicomFile dicomFile = new DicomFile(file);
				// use zipped header if available
				DicomObject obj = (DicomObject) zipHeaders.get(file.getName());
				if (obj == null)
				{
					obj = readHeaderWithPatientId(dicomFile);
				}
				// The value under key 63 keys sopUidToFile; a duplicate replaces the earlier file
				// in the map, but both datasets are still added.
				String sopUid = obj.getS(63);

				if (StringCheck.isStringBlank(sopUid))
				{
					Log.warning("DICOM file has blank SOP instance UID: "
							+ file.getAbsolutePath());
					// Files with a blank UID are counted with the missing ones and left out of the
					// series.
					numberMissing++;
				}
				else
				{
					this.registerFile(sopUid, dicomFile);
					datasets.add(new DefaultDicomObjectSupplier(obj));
				}
			}
		}

		if (numberMissing > 0)
		{
			// Example: if 2 of 10 files are missing or have no UID, the localized message is
			// formatted with 2 and 10, and the series is still built from the other 8.
			this.incompleteMessage = MessageFormat.format(Messages
					.localize("DicomSeriesReader.IncompleteFileset.Error.Message"),
					Integer.valueOf(numberMissing), Integer
							.valueOf(fileList.size()));
		}

		// Built only from the datasets that passed, so the series header names only images whose
		// files were registered above.
		this.setSeriesWithMatcher(new DicomSeriesHeader(datasets), matcher);
	}

	/**
	 * Reads the file header and, when key 148 has no value, fills it with an id generated from the
	 * value under key 425, so every dataset carries one.
	 */
	private static DicomObject readHeaderWithPatientId(DicomFile file)
			throws IOException, DicomException
	{
		DicomObject result = file.readHeader();
		if (result.getS(148) == null)
		{
			result.set(148, DicomUtils.generatePatientId(result
					.getS(425)));
		}
		return result;
	}

	private synchronized void registerFile(String sopInstanceUid,
			DicomFile file)
	{
		this.sopUidToFile.put(sopInstanceUid, file);
	}

	private synchronized DicomFile getFile(String sopInstanceUid)
	{
		return (DicomFile) this.sopUidToFile.get(sopInstanceUid);
	}

	/**
	 * Reads DICOM headers for the supplied zip header file.
	 *
	 * @param zipFile
	 *            the file from which the headers should be read
	 * @return a Map from file names to read headers
	 */
	private Map readZipHeaders(File zipFile)
	{
		if (!zipFile.exists())
		{
			// Returns an immutable empty map when there is no zip; callers only look values up in
			// it.
			return Collections.EMPTY_MAP;
		}

		ZipInputStream stream = null;
		Map result = Maps.newHashMap();

		try
		{
			stream = new ZipInputStream(new FileInputStream(zipFile));
			// Each entry is parsed as one DICOM object straight from the stream and stored under
			// the entry's name.
			for (ZipEntry entry = stream.getNextEntry(); entry != null; entry = stream
					.getNextEntry())
			{
				DicomObject ob = new DicomObject();
				ob.read(stream);
				result.put(entry.getName(), ob);
				stream.closeEntry();
			}
		}
		catch (IOException ex)
		{
			// A read failure is logged, and the headers parsed before it are still returned, so
			// the remaining files fall back to their own headers.
			Log.exception(MessageFormat.format(
					"Error reading zip header file {0}: {1}", zipFile, ex), ex);
		}
		catch (DicomException ex)
		{
			Log.exception(MessageFormat.format(
					"Error reading zip header file {0}: {1}", zipFile, ex), ex);
		}
		finally
		{
			if (stream != null)
			{
				try
				{
					stream.close();
				}
				catch (IOException ex)
				{
				}
			}
		}
		return result;
	}

	@Override
	public ImageSeries createReader(DirectoryLock vq, int index)
	{
		// Every dataset is created before the requested one is looked up, so an index outside the
		// datasets ends in the exception below.
		this.loadAll(vq);
		ImageSeries di = this.getReader(index);
		if (di == null)
		{
			throw new IllegalArgumentException("Cannot find dataset for index "
					+ index);
		}

		// Hook for subclasses, called before the loading task is dispatched; it does nothing here.
		this.onDatasetLoaded(vq, di);

		if (this.fromFileList)
		{
			ReaderEventDispatcher.getInstance().dispatch(
					new ImageLoadingTask(di)
					{
						// Maps an image to its file through the series header's UID and the map
						// filled by loadFiles; an unmapped UID throws.
						private DicomFile fileFor(ImageId imageId)
						{
							String sopInstanceUid = DicomSeriesReader.this
									.getSeriesHeader()
									.getImageSopInstanceUid(imageId);
							DicomFile file = DicomSeriesReader.getFileFor(
									DicomSeriesReader.this, sopInstanceUid);
							if (file == null)
							{
								throw new IllegalArgumentException(
										MessageFormat
												.format(
														"No DicomFile for image: {0}, SOP instance UID = {1}",
														imageId, sopInstanceUid));
							}
							return file;
						}

						@Override
						public void loadImage(ImageId imageId)
						{
							try
							{
								CachedImage imageInfo = this.source
										.getImageData(imageId);
								DicomFile file = this.fileFor(imageId);
								DicomObject obj = null;
								// A file that is not initialized has its header read again;
								// otherwise the header kept in the series header is used, which
								// needs the series header to be a DicomSeriesHeader.
								if (!file.isInitialized())
								{

									obj = file.readHeader();
								}
								else
								{
									DicomSeriesHeader hdr = (DicomSeriesHeader) DicomSeriesReader.this
											.getSeriesHeader();
									obj = hdr.getDicomObjectByUid(hdr
											.getImageSopInstanceUid(imageId));
								}
								try
								{
									this.source.getDisplayState()
											.applyOverlays(obj,
													this.source
															.getSeriesHeader());
								}
								catch (DicomException ex)
								{
									// Overlay errors are only logged, so the pixels are still
									// read.
									DebugManager
											.getDefault()
											.printException(
													"Unable to update dataset with BitmapOverlay data",
													ex);
								}
								PixelFile pf = file.getPixelFile();
								pf.setReadBufferSize(READ_BUFFER_SIZE);

								// Reads the image's frame into a sink sized to the pixel file's
								// sample count, shifting values by the amount the series header
								// gives for this image.
								SampleSink sink = imageInfo.createSink(pf
										.getNumberOfSamples());

								pf.readImage(SeriesHeaderUtils.getFrameNumber(
										DicomSeriesReader.this
												.getSeriesHeader(),
										imageId), sink,
										SeriesHeaderUtils
												.getPixelValueShift(
														DicomSeriesReader.this
																.getSeriesHeader(),
														imageId));

								this.applyDefaults(imageInfo);
							}
							catch (Throwable ex)
							{
								// Any failure is logged, reported to the source's change notifier
								// and kept for getErrors; the task itself does not rethrow.
								DicomSeriesReader.this.logError(MessageFormat
										.format("Error reading DICOM file {0}",
												this.fileFor(imageId)), ex);
								this.source
										.getChangeNotifier().notifyError(ex);
								DicomSeriesReader.addErrorTo(
										DicomSeriesReader.this, ex);
							}
						}

						// After each load, resets the view to pan 1,1, the image's own zoom factor
						// and inverted display.
						private void applyDefaults(CachedImage imageInfo)
						{
							ViewTransformState transform = imageInfo
									.getViewState();
							transform.setPan(1d, 1d);
							transform.setZoom(imageInfo.getZoomFactor());
							transform.setInverted(true);
						}
					});
		}
		else
		{
			ReaderEventDispatcher.getInstance().dispatch(
					MemoryThresholdImageCache.create(di));
		}
		return di;
	}

	private void loadAll(DirectoryLock vq)
	{
		for (int i = 0; i < this.getNumberOfDatasets(); i++)
		{
			this.ensureLoaded(vq, i);
		}
	}

	public void onDatasetLoaded(DirectoryLock vq, ImageSeries context)
	{
	}

	/**
	 * Synchronized so two callers cannot both create a dataset for the same index; an existing
	 * reader is kept as it is.
	 */
	private synchronized void ensureLoaded(DirectoryLock vq, int index)
	{
		if (this.getReader(index) != null)
		{
			return;
		}

		ImageSeries dataset = this.createDataset(vq, index);
		this.putReader(dataset);

		for (Iterator it = dataset.getImageIds().iterator(); it.hasNext();)
		{
			ImageId imageId = (ImageId) it.next();
			CachedImage info = dataset.getImageData(imageId);
			// Only file-list series get their zoom set here, matching the zoom applied again after
			// their pixels load.
			if (this.fromFileList)
			{
				info.getViewState().setZoom(info.getZoomFactor());
			}
		}

	}

	public synchronized ImageSeries createDataset(DirectoryLock vq, int index)
	{
		return new DicomSeriesDataSource(vq, index, this);
	}

	@Override
	public boolean isComplete()
	{
		// A series built from files is reported complete; one built from a header is not.
		return this.fromFileList;
	}

	@Override
	public boolean supportsPartialLoad()
	{
		return false;
	}

	@Override
	public boolean loadDataset(Object holder, Set viewers,
			SeriesPriorityState state, boolean download)
	{
		// A request already queued for the same holder, viewers and state is ignored and returns
		// false; otherwise it is queued and the dispatcher is flushed at once.
		if (this.getTaskQueue().isQueued(holder, viewers, state))
		{
			return false;
		}
		this.getTaskQueue().enqueue(holder, viewers, state, download);
		ReaderEventDispatcher.getInstance().flush();
		return true;
	}

	@Override
	public void reload()
	{
	}

	@Override
	public void release()
	{
	}

	@Override
	public void unloadImage(ImageId imageId)
	{
	}

	@Override
	public void prefetchImage(ImageId imageId)
	{
	}

	@Override
	public void setLoadProgress(double progress)
	{
	}

	@Override
	public String toString()
	{
		SeriesHeader header = this.getSeriesHeader();
		String s = header == null ? "[unknown series]"
				: this.getSeriesHeader().getSeriesInstanceUid();
		return "DicomSeriesReader " + s;
	}

	/**
	 * These static bridges let the anonymous loading task reach the private synchronized lookup
	 * and error methods.
	 */
	public static DicomFile getFileFor(DicomSeriesReader reader,
			String sopInstanceUid)
	{
		return reader.getFile(sopInstanceUid);
	}

	public static void addErrorTo(DicomSeriesReader reader,
			Throwable exception)
	{
		reader.addError(exception);
	}
}
