/*
 * Stores the images of one series into the local DICOM file store and database as they are viewed,
 * and writes the header-only objects of a series to files. install registers an instance with its
 * series' change notifier; on each view event for a loaded image it stores at once, queues the
 * store on the low-priority LocalStorageUpdater, or hands the database update and image load to
 * CacheUpdater. A database update reads the image's DICOM file, stores the object and fires an add
 * event through ExceptionDispatcher, and the same instance listens for those events to record SOP
 * UIDs already added so they are skipped later. Work stops once the series reports itself loaded.
 */
package MelvaVo;

import FileUtilities.DirectoryLock;
import FileUtilities.FileOperations;

import GuiUtilities.Event.EventListener;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.syrobex.lib.dicomtools.DicomFile;
import com.syrobex.lib.dicomtools.DicomObjectSupplier;
import com.syrobex.lib.dicomtools.JdtUtil;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.logging.Debug;
import com.syrobex.lib.logging.DebugManager;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ImageStore implements ImageEventDispatcherListener {
    private final File file;
    private final ImageSeries series;
    private final boolean autoLoad;
    private final EventListener eventListener;
    /**
     * When false, updateDatabase only marks the image as updating and reads no file; install sets
     * it from whether the DICOM SCP listener is connected when the store is created.
     */
    private boolean databaseUpdateEnabled;

	/**
	 * Collection of UIDs of SOP instances that have been added to the local database already.
	 */
	private Set addedSopUids = Collections.synchronizedSet( new HashSet() );

    public ImageStore(final File file, final ImageSeries series, final boolean databaseUpdateEnabled, final boolean autoLoad) {
        this.file = file;
        this.series = series;
        this.databaseUpdateEnabled = databaseUpdateEnabled;
        this.autoLoad = autoLoad;
        eventListener = createAddListener();
        // The listener is registered at construction and removes itself on the first
        // MessageException received after the series is loaded.
        ExceptionDispatcher.getInstance().addListener(MessageException.class, eventListener);
    }
    
    public static void setLocalStorageEnabled(final boolean enabled) {
        LocalStorageUpdater.getInstance().setEnabled(enabled);
    }

    public void onViewEvent(final ImageEvent event) {
        // Once the series is loaded, view events are ignored.
        if(series.isLoaded()) {
            return;
        }
        final ImageId imageId = event.getImageId();
        final CachedImage image = series.getImageData(imageId);
        if(image.isLoaded()) {
            // Store now when the image came from the cache or there is no disk cache: queued when
            // autoLoad is set, otherwise on the caller's thread. Otherwise the database update and
            // the image load go to CacheUpdater together for this series.
            if(isCached(event) || !isDiskCacheEnabled()) {
                if(autoLoad) {
                	scheduleTask(createStoreTask(imageId));
                } else {
                    storeImage(imageId);
                }
            } else {
                //Disk cache is enabled and the image is not in the cache, use background cache and database updater to arrange loading.
                final Runnable updateTask = new Runnable() {
                    public void run() {
                        updateDatabaseFor(ImageStore.this, imageId);
                    }
                };
                final Runnable loadTask = new Runnable() {
                    public void run() {
                        image.load();
                    }
                };
                CacheUpdater.getInstance().submit(updateTask, loadTask, series.createSeriesHandle());
            }
        }
    }

    private static boolean isCached(final ImageEvent event) {
        // Only the CACHED reason counts as cached; any other reason takes the CacheUpdater branch
        // when a disk cache is on.
        return event.getReason() == CacheStatus.CACHED;
    }

    public void onError(final Throwable e) {
        //Ignore the error
    }

    public void storeAllSeriesImages() {
        // Runs on the caller's thread, one image after another; once the series is loaded,
        // storeImage returns at once for each remaining id.
        for (final ImageId imageId : (List<ImageId>) series.getImageIds())
        {
			storeImage(imageId);
        }
    }

	public void areAllImagesViewed() {
		// We do our work when each image is viewed
	}

	public void isViewed() {
		// We do our work when each image is viewed
	}

    private Runnable createStoreTask(final ImageId imageId) {
        return new Runnable() {
            public void run() {
                storeImageFor(ImageStore.this, imageId);
            }
        };
    }

	private EventListener createAddListener() {
		return new EventListener() {
			public void eventReceived( final EventObject object ) {
				if(object instanceof MessageException) {
                    final MessageException addEvent = (MessageException) object;
					// A loaded series takes no more add events, so the store lets go of the dispatcher.
					if( getSeries( ImageStore.this ).isLoaded() ) {
						ExceptionDispatcher.getInstance().removeListener( MessageException.class, this );
					}
					// The event's value is compared with this series' instance UID, and its
					// message is kept as an added SOP UID; events for other series are ignored.
					if( !getSeries( ImageStore.this ).isLoaded() && getSeries( ImageStore.this ).getSeriesHeader().getSeriesInstanceUid().equals( addEvent.getValue() )) {
                        getAddedUids( ImageStore.this ).add( addEvent.getMessage() );
                    }
                }
			}
		};
	}

    private static void scheduleTask(Runnable task) {
        // Without a disk cache, queuing counts as activity: the updater's waitForIdle holds each
        // task until MIN_INTERVAL_MILLIS have passed since the last stamp, so a task queued at
        // time t runs no earlier than about t + 1000 ms, and later queuing pushes this further.
        if (!isDiskCacheEnabled()) {
            LocalStorageUpdater.getInstance().setLastActivity(System.currentTimeMillis());
        }
        LocalStorageUpdater.getInstance().addWork(task);
    }

    public static void install(final File file, final ImageSeries series, final boolean autoLoad) {
        // Database updates are on only if the SCP listener is connected at this moment; later
        // changes to the connection do not reach this instance.
        final ImageStore store = new ImageStore(file, series, isLocalStorageEnabled(), autoLoad);
        series.getChangeNotifier().addListener(store);
    }

    public static boolean isLocalStorageEnabled() {
    	return DicomScpListener.getInstance().isConnected();
    }

    private void storeImage(final ImageId imageId) {
        if(series.isLoaded()) {
            return;
        }
        updateDatabase(imageId);
        // The database is updated first; the image is then loaded only when a disk cache is on and
        // the series' render priority ranks above FOCUSED_VISIBLE under RenderPriority.COMPARATOR.
        if(isPendingUpdate(series.getSeriesHeader().getSeriesInstanceUid())) {
            loadImage(series, imageId);
        }
    }

    private static void loadImage(final ImageSeries series, ImageId imageId) {
        final CachedImage image = series.getImageData(imageId);
        // Image data that comes back null is skipped without a load.
        if (image == null) {
        	return;
        }
        image.load();
    }

    private void updateDatabase(ImageId imageId) {
        if(series.isLoaded()) {
        	return;
        }
        final SeriesHeader header = series.getSeriesHeader();
        final CachedImage image = series.getImageData(imageId);
        if (image == null) {
        	return;
        }
        // The mark is set even when database updates are off or the SOP instance was already
        // added.
        image.markUpdating();
        if(databaseUpdateEnabled) {
        	final String imageSopInstanceUid = header.getImageSopInstanceUid(imageId);
        	// SOP UIDs already recorded from add events are skipped, so an instance goes to the
        	// database once; the file read is the one DicomFileStore.dicomFile gives for this SOP
        	// UID under the store's file.
        	if ( !addedSopUids.contains( imageSopInstanceUid ))
        	{
        		updateDatabaseFromFile(DicomFileStore.dicomFile(file, imageSopInstanceUid));
        	}
        }
    }

    private static boolean isPendingUpdate(String seriesInstanceUid) {
        return isDiskCacheEnabled() && isNewerThanCache(seriesInstanceUid);
    }

    private static boolean isDiskCacheEnabled() {
        return AccessControl.getInstance().isCacheEnabled();
    }

    private static boolean isNewerThanCache(String seriesInstanceUid) {
        final RenderPriority priority = ImageQualityManager.getInstance().lookup(seriesInstanceUid);
        return RenderPriority.COMPARATOR.compare(priority,RenderPriority.FOCUSED_VISIBLE) > 0;
    }
    
    private static void addToDatabase(File file, DicomObject object) {
    	// The object is stored first; the add event is then built from the object and its tag 426
    	// value, and any failure to build or fire it is only logged, so the store itself is not
    	// undone.
    	DicomStorageService.getInstance().storeObject(object, file.getParentFile());
		try {
            MessageException messageEvent = AppPaths.createAddEvent(object, object.getS(426));
            ExceptionDispatcher.getInstance().fireEvent(messageEvent);
		} catch (DicomException e) {
			Log.exception( "Error trying to generate database add event.", e );
		} catch (Exception e) {
			Log.exception( "Unexpected exception trying to generate database add event.", e );
		}
    }

    private static void scheduleDatabaseUpdate( final File file, final DicomObject object ) {
        scheduleTask( new Runnable() {
            public void run() {
                // The existence check runs when the task runs, not when it is queued, so a file
                // deleted in between only produces a warning.
                if( !file.exists()) {
                    DebugManager.getDefault().printWarning(
                        "File " + file +
                        " has been deleted - not updating database in CacheAndDatabaseUpdater");
                } else {
                    addToDatabase(file, object);
                }
            }
        });
    }

    private static void updateDatabaseFromFile(File file) {
        if (!file.exists())
        {
            DebugManager.getDefault().printWarning(
                    "File " + file + " has been deleted - not updating database in CacheAndDatabaseUpdater");
        	return;
        }
        DicomObject dcmobj;
        final String message = "Error reading DICOM file " + file + " for database update";
        try 
        {
            dcmobj = JdtUtil.readDicomObject(file, false);
        }
        catch (IOException e) 
        {
            DebugManager.getDefault().printException(message, e);
        	return;
        }
        catch (DicomException e) 
        {
            DebugManager.getDefault().printException(message, e);
        	return;
        }
        addToDatabase(file, dcmobj);
    }

    /**
     * Header-only objects are those with a DICOM Modality attribute other than one
     * of the image related ones (CR, CT, MR etc).
     * 
     * @param headerOnlyObjects List of DicomObjectSuppliers. Only the header-only
     * objects belonging to the series of the first object are stored.
     */
    public static void storeHeaderOnlyObjects(List headerOnlyObjects) {
        // Nothing is written while the DICOM SCP listener is disconnected.
        if (!ImageStore.isLocalStorageEnabled()) {
        	return;
        }

		if ( headerOnlyObjects.isEmpty() )
		{
			return;
		}

        // Check to make sure that we have a valid series to save
        DicomObject firstDcmObj = (DicomObject)((DicomObjectSupplier)headerOnlyObjects.get(0)).get();
        // The study and series UIDs come only from the first supplier's object; later objects must
        // share that series UID to be saved.
        final String studyInstanceUid = getString(firstDcmObj, 425);
        final String seriesInstanceUid = getString(firstDcmObj, 426);
        if (studyInstanceUid == null || seriesInstanceUid == null || !isHeaderOnly(firstDcmObj)) {
            return;
        }
        
        // Vendor TF presentation states are ignored
        if (isVendorPresentationState(firstDcmObj)) {
            return;
        }

        // Create or retrieve the cache directory for this series
        DirectoryLock dirLock = null;
        try {
            dirLock = DirectoryLock.tryLock(new DicomFileStore().createDirectory(studyInstanceUid, seriesInstanceUid), 
                "CacheAndDatabaseUpdater.storeHeaderOnlyObjectsInCacheAndDb");
            // A null lock means the directory lock could not be taken; the whole list is then
            // dropped, with no retry.
            if (dirLock == null) {
                DebugManager.getDefault().printTrace("storeHeaderOnlyObjectsInCacheAndDb(): Cannot acquire lock - doing nothing");
                return;
            }

            // Save all header-only objects from the list to files and local database
            for (Iterator iter = headerOnlyObjects.iterator(); iter.hasNext();) {
				DicomObjectSupplier rstpDicomObjectSupplier = (DicomObjectSupplier)iter.next();
                DicomObject dcmObj = (DicomObject)rstpDicomObjectSupplier.get();
            	String sopUid = getString(dcmObj, 63);
            	String seriesUid = getString(dcmObj, 426);
            	
            	// Objects with no SOP UID, from another series, or with an image modality are
            	// skipped without a message.
            	if ( sopUid != null && seriesInstanceUid.equals(seriesUid) && isHeaderOnly( dcmObj ))
            	{
                    File sopFile = DicomFileStore.dicomFile(dirLock.getDirectory(), sopUid);
                    writeDicomFile(sopFile, dcmObj);
					// The file is written under the directory lock, but its database update is
					// queued and may run after the lock is released, which is why that task checks
					// again that the file exists.
					scheduleDatabaseUpdate( sopFile, dcmObj );
                }
            }
        } catch (IOException e) {
            DebugManager.getDefault()
                            .printException("Error saving DICOM files for series " + seriesInstanceUid, e);
        } finally {
            if (dirLock != null) {
                // Released in finally, so the lock is freed both on normal exit and after an
                // IOException.
                dirLock.release();
            }
        }
    }

    private static String getString(DicomObject dcmObj, int tag) {
        try {
            // A DicomException becomes null, so callers treat an unreadable tag like an absent
            // one.
            return dcmObj.getS(tag);
        } catch (DicomException e) {
            return null;
        }
    }

    private static Modality getModality(DicomObject headerOnlyObject) {
        return Modality.getInstance(getString(headerOnlyObject, 81));
    }

    private static boolean isHeaderOnly(DicomObject headerOnlyObject) {
        return !getModality(headerOnlyObject).isModalityWithImages();
    }

    private static boolean isVendorPresentationState(DicomObject headerOnlyObject) {
        // Only presentation states that carry both the fixed vendor string and IMS_TF_IMAGES' name
        // are left out; every other header-only object is saved.
        return getModality(headerOnlyObject) == Modality.PR
                && "EXAMPLE IMAGING VENDOR".equals(headerOnlyObject.get(84))
                && PresentationSeriesType.IMS_TF_IMAGES.getName().equals(headerOnlyObject.get(1403));
    }

    private static void writeDicomFile(File file, DicomObject dcmObj) {
        final Debug debug = DebugManager.getDefault();
        DicomFile dicomFile = null;
        try {
            // Writes to a temporary file in the target's directory and then renames it onto the
            // target, so the final name appears only through the rename; the temporary file is
            // deleted when the rename fails.
            final File tempFile = File.createTempFile("ImsCache", ".dcm", file.getParentFile());
            dicomFile = new DicomFile(tempFile);
            dicomFile.writeHeader(dcmObj, false);
            dicomFile.close();
            // Cleared after the close so that finally does not close it a second time.
            dicomFile = null;
            if (!FileOperations.forceRename(tempFile, file)) {
                debug.printError("Failed to write new dicom file " + file);
                tempFile.delete();
            }
        } catch (DicomException e) {
            debug.printException("Failed to write new dicom file " + file, e);
        } catch (IOException e) {
            debug.printException("Failed to write new dicom file " + file, e);
        } finally {
            try {
                if (dicomFile != null) {
                    dicomFile.close();
                }
            } catch (IOException e) {
                // ignored
            }
        }
    }

    public void isImageComplete(ImageId imageId)
    {
    	// We do our work when each image is viewed
    }

	public static void updateDatabaseFor( final ImageStore instance, final ImageId imageId )
	{
		// Static bridge used by the runnables built in this class to reach the instance's private
		// updateDatabase.
		instance.updateDatabase( imageId );
	}

	public static void storeImageFor( final ImageStore instance, final ImageId imageId )
	{
		instance.storeImage( imageId );
	}

	public static ImageSeries getSeries( final ImageStore instance )
	{
		return instance.series;
	}

	public static Set getAddedUids( final ImageStore instance )
	{
		// Returns the live synchronized set, not a copy; the add listener adds to this same set.
		return instance.addedSopUids;
	}

	public static void addDicomToDatabase( final File file, final DicomObject dicomObj ) {
		// Stores the object and fires the add event at once, on the caller's thread, with no check
		// that the file exists.
		addToDatabase( file, dicomObj );
	}

}
