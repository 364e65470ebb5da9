package MelvaVo;

import FileUtilities.DirectoryLock;

import com.garberex.dicom.DicomException;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.logging.DebugManager;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Caches VolumeImageBuffer pixel data in files on disk, one cache entry
 * per SOP instance UID.
 */
public abstract class AbstractVolumeCache implements ImageLoadHandler
{
/*****************************************************************************
 * FIELDS
 *****************************************************************************/

   /** The context for this cache. */
   private final ImageSeries m_imageContext;

   /** The directory in which this cache stores image files. */
   private final File m_directory;

   /** The entry for each buffer's SOP instance UID. */
   private final Map m_entries = Maps.newHashMap();

   /** One SOP instance UID per cache entry. */
   private final Set m_uids = Sets.newHashSet();

   /** Whether cacheing has permanently failed. */
   private boolean m_disabled = false;

   /** The write context, taken from the first non-discarded buffer seen. */
   private ViewTransformState m_writeContext = null;

   /** The frame cache passed to the entries on reads and writes. */
   private PixelFileMetricsTracker m_codec = new PixelFileTimer();

   /** The callback object notified when the cache is disabled. */
   private final ProgressCallback m_callback;

/*****************************************************************************
 * CONSTRUCTORS
 *****************************************************************************/

   /** 
    * Creates a new VolumeImageBuffer cache with the given context and 
    * directory.
    * @param   context   the context object
    * @param   parent    the directory for the cache
    * @param   callback  the callback notified when the cache is disabled
    */
   public AbstractVolumeCache(ImageSeries context, File parent, ProgressCallback callback)
   {
      m_imageContext = context;
      m_callback = callback;
      m_directory = parent;
   }

/*****************************************************************************
 * ABSTRACT METHODS
 *****************************************************************************/

   /**
    * Stores the given list of VolumeImageBuffers.
    * @param   entry  the buffers to store
    */
   public abstract void storeBuffers(List entry);

   /**
    * Indicates whether this cache is actually open and available for use. 
    */
   public abstract boolean isOpen();

   /**
    * Determines whether this cache is in a state where it is OK to attempt
    * cache access. The returned value may change between calls.
    */
   public abstract boolean isAvailable();

/*****************************************************************************
 * PUBLIC SERVICE
 *****************************************************************************/

   /**
    * Gets the context object for this cache.
    */
   public final ImageSeries getCacheContext()
   {
      return m_imageContext;
   }

   /**
    * Gets the directory given.
    */
   public final File getCacheDirectory()
   {
      return m_directory;
   }

   /**
    * Gets the entries with the cache.
    */
   public final synchronized List getEntries()
   {
      // This returns a copy, so callers can iterate without holding the lock. Several buffers can
      // share one record, so the same record may appear more than once.
      return new ArrayList(m_entries.values());
   }

   /**
    * Adds an entry for the given buffers, which must share one SOP instance UID.
    */
   public void storeVolume(List images, boolean complete)
   {
      // Throws IllegalArgumentException for an empty list or mixed UIDs before any entry is
      // created.
      final String uid = commonSopInstanceUid(getCacheContext().getSeriesHeader(), images);
      addEntry(uid, images, complete);
   }

   /**
    * Attaches the write context to the given VolumeImageBuffers.  If no
    * write context exists, the first non-discarded VolumeImageBuffer
    * establishes it.
    */
   public void attachWriteContext(List images)
   {
      // Read once before the loop. The first non-discarded buffer sets the context, and the
      // remaining non-discarded buffers copy it. Discarded buffers neither set nor receive it.
      ViewTransformState context = getWriteContext();
      for(Iterator iter = images.iterator(); iter.hasNext();)
      {
         CachedImage buffer = (CachedImage)iter.next();
         if(buffer.isDiscarded())
         {
            continue;
         }
         
         if(context == null)
         {
            // The buffer is initialized before its view transform becomes the shared write
            // context.
            buffer.initialize();
            context = buffer.getViewState();
            setWriteContext(context);
         }
         else
         {
            // This copies the state into the buffer's own transform. The context object stays the
            // first buffer's transform.
            buffer.getViewState().copyFrom(context);
         }
      }
   }

   /**
    * Sets the write context established.
    */
   private synchronized void setWriteContext(ViewTransformState context)
   {
      m_writeContext = context;
   }

   /**
    * Gets the write context established.
    */
   private synchronized ViewTransformState getWriteContext()
   {
      return m_writeContext;
   }

   /**
    * Gets the image record for the given buffer.
    */
   public final synchronized ImageRecord getEntry(CachedImage buffer)
   {
      return (ImageRecord)m_entries.get(buffer.getImageId());
   }

   /**
    * Adds a new image record for the given buffers.
    */
   public final void addEntry(String uid, List buffers, boolean complete)
   {
      // The record is built outside the lock. If the UID turns out to be a duplicate, it is thrown
      // away unused.
      final ImageRecord entry = new ImageRecord(getCacheContext(), buffers, getCacheDirectory(), uid, complete);
      synchronized(this)
      {
         // each SOP instance UID may be added only once.
         if(m_uids.contains(uid))
         {
            // The duplicate check runs before any put, so a rejected call leaves m_entries and
            // m_uids unchanged.
            throw new IllegalArgumentException("Duplicate SOP instance UID " + uid);
         }

         for(Iterator iter = buffers.iterator(); iter.hasNext();)
         {
            final CachedImage buffer = (CachedImage)iter.next();
            // Entries are keyed by each buffer's own SOP instance UID. m_uids holds the
            // header-mapped UID, which may differ from these keys.
            m_entries.put(buffer.getImageId(), entry);
         }

         m_uids.add(uid);
      }
   }

   /**
    * Gets the SOP instance UID shared by all buffers in the list.
    * @throws IllegalArgumentException - if not all buffers in the list
    *           have the same SOP instance UID, or in the list is empty
    */
   public static String commonSopInstanceUid(SeriesHeader header, List buffers)
   {
      // An empty list has no UID to return, so it is rejected.
      if(buffers.isEmpty())
      {
         throw new IllegalArgumentException("Empty list of VolumeImageBuffers");
      }

      String uid = null;
      for(Iterator iter = buffers.iterator(); iter.hasNext();)
      {
         final CachedImage buffer = (CachedImage)iter.next();
         // Buffers are compared by their header-mapped image UID, not their raw UID. Buffers with
         // different raw UIDs pass if the header maps them to the same image UID.
         final String current = header.getImageSopInstanceUid(buffer.getImageId());
         if(uid == null)
         {
            // first one
            uid = current;
         }
         else if(!uid.equals(current))
         {
            // subsequent
            throw new IllegalArgumentException(
               "Cannot add cache file for list "
                  + "of VolumeImageBuffers with "
                  + "different SOP instance UIDs. First is "
                  + uid
                  + ", current is "
                  + current);
         }
      }
      // we have the UID
      return uid;
   }

   /**
    * Disables availability and use of the cache.
    */
   public final void disableCache()
   {
      // The flag is set under the lock, but the callback runs outside it. The callback fires on
      // every call, even when the cache is already disabled.
      synchronized(this)
      {
         m_disabled = true;
      }
      m_callback.onProgress();
   }

/*****************************************************************************
 * ImageLoadHandler methods
 *****************************************************************************/

   /**
    * Reads the given buffer's image from its cache entry.
    */
   @Override
   public final boolean isFrameLoaded(CachingImageBuffer buffer)
   {
      // When unavailable, this returns false without checking or touching the buffer and without
      // disabling the cache.
      if(!isAvailable())
      {
         return false;
      }
      synchronized(this)
      {
         // These checks throw IllegalStateException for an unlocked or unallocated buffer. That
         // exception is not caught and does not disable the cache.
         checkLocked(buffer, false);
         checkMemoryAllocated(buffer);
         if(!isCacheEnabled())
         {
            return false;
         }
         try
         {
            boolean ok = getEntry(buffer).readFrame(buffer, getFrameCache());
            // A false read releases the buffer's locked reference but leaves the cache enabled.
            if(!ok)
            {
               // -- release the locked reference
               buffer.getReleaser().release();
            }
            return ok;
         }
         catch(IOException e)
         {
            DebugManager.getDefault().printException("Error reading image from cache file", e);
         }
      }

      // Reached only after an IOException, which permanently disables the cache.
      disableCache();
      return false;
   }

   /**
    * Writes the given encapsulated image into the cache file of its entry.
    */
   @Override
   public final synchronized boolean loadFrame(CachingImageBuffer buffer, ByteBuffer img, int length)
   {
      if(!isAvailable())
      {
         return false;
      }
      // Failures are recorded here and handled after the block, so logging and disableCache run
      // outside it.
      Exception reason = null;
      synchronized(this)
      {
         if(!isCacheEnabled())
         {
            return false;
         }
         final ImageRecord entry = (ImageRecord)m_entries.get(buffer.getImageId());
         try
         {
            // IOException and DicomException disable the cache. Any other exception propagates and
            // leaves it enabled.
            entry.writeFrame(buffer, img, length, getFrameCache());
         }
         catch(IOException e)
         {
            reason = e;
         }
         catch(DicomException e)
         {
            reason = e;
         }
      }

      if(reason != null)
      {
         DebugManager.getDefault().printException("Error writing encapsulated image to cache file", reason);
         disableCache();
         return false;
      }

      return true;
   }

   /**
    * Writes the given buffer's image to the cache.
    */
   @Override
   public final synchronized boolean containsSeries(CachedImage buffer)
   {
      if(!isAvailable())
      {
         return false;
      }
      Exception reason = null;
      synchronized(this)
      {
         checkLocked(buffer, true);
         checkMemoryAllocated(buffer);
         if(!isCacheEnabled())
         {
            return false;
         }
         try
         {
            // The buffer must be a CachingImageBuffer; any other CachedImage throws
            // ClassCastException.
            writeImageToFile((CachingImageBuffer)buffer);
         }
         catch(IOException ex)
         {
            reason = ex;
         }
         catch(DicomException ex)
         {
            reason = ex;
         }
      }

      if(reason != null)
      {
         DebugManager.getDefault().printException("Error writing image to temp file", reason);
         disableCache();
         return false;
      }
      return true;
   }

   /**
    * Writes the given image to the temp file.
    */
   public abstract void writeImageToFile(CachingImageBuffer buffer) throws IOException, DicomException;

   /**
    * Ensures that the given buffer is locked during cache I/O.
    * @param write - true if writing, false if reading
    * @throws IllegalStateException - if the given buffer is not locked
    */
   public void checkLocked(CachedImage buffer, boolean write)
   {
      // write selects whether a write lock or a read lock is required.
      if(!buffer.isLocked(write))
      {
         throw new IllegalStateException("VolumeImageBuffer is not locked during cache I/O");
      }
   }

   /**
    * Ensures that the given buffer has memory allocated during cache I/O.
    * @throws IllegalStateException - if the given buffer does not have
    *         memory allocated
    */
   public void checkMemoryAllocated(CachedImage buffer)
   {
      if(!buffer.isAllocated())
      {
         throw new IllegalStateException("VolumeImageBuffer memory is not allocated");
      }
   }

   /**
    * Determines whether the cache is still available for use.
    */
   public synchronized boolean isCacheEnabled()
   {
      return !m_disabled;
   }

   /**
    * Releases the cache entry of the given buffer, if any.
    * @throws IllegalStateException - if the given buffer is not locked
    */
   @Override
   public final synchronized void removeSeries(CachedImage image)
   {
      // Uses the no-argument isLocked, unlike checkLocked. A buffer with no entry is a no-op.
      if(!image.isLocked())
      {
         throw new IllegalStateException("VolumeImageBuffer is not locked during cache I/O");
      }
      ImageRecord entry = getEntry(image);
      if(entry != null)
      {
         entry.release();
      }
   }

   /**
    * Flushes the cache entry of the given buffer, if any.
    */
   @Override
   public final synchronized void updateSeries(CachedImage buffer)
   {
      ImageRecord entry = getEntry(buffer);
      if(entry != null)
      {
         // A buffer with no entry is a no-op.
         entry.flush();
      }
   }

   /**
    * @see ImageLoadHandler#getFrameCache()
    */
   @Override
   public synchronized PixelFileMetricsTracker getFrameCache()
   {
      return m_codec;
   }

   /**
    * Creates and returns a new cache object, as appropriate.  This is the
    * factory method of this cache package.
    * @param   examDirLock  the lock on the directory for a persistent cache, or null
    * @param   context      the context
    * @param   callback     the callback notified when the cache is disabled
    * @return <b>AbstractVolumeCache</b>
    */
   public static AbstractVolumeCache createCache(DirectoryLock examDirLock, ImageSeries context, ProgressCallback callback)
   {
      AbstractVolumeCache cache = null;

      // Tries a persistent cache only when a directory lock is given. Each failure falls through
      // to the next kind: persistent, then temporary cache, then temporary directory.
      if(examDirLock != null)
      {
         try
         {
            cache = new PersistentSeries(examDirLock, context, callback);
            return cache;
         }
         catch(Exception e)
         {
            DebugManager.getDefault().printException("Error creating persistent disk cache: " + e, e);
         }
      }

      try
      {
         cache = new TempSeriesCache(context, callback);
         return cache;
      }
      catch(Exception e)
      {
         DebugManager.getDefault().printException("Error creating temporary cache directory: " + e, e);
      }

      // Last resort, not wrapped in a try, so its construction errors reach the caller.
      cache = new TempSeriesDirectory(context, callback);
      return cache;
   }
}
