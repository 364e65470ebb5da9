package MelvaVo;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The viewer's gate on the image data it holds: the local disk cache (used while its directory is
 * usable and its disk has room), the image memory that the memory manager hands to the image
 * buffers, and the memory monitor. One instance for the program.
 */
public class AccessControl
{
    private static final AccessControl instance = new AccessControl();
    /**
     * The limit is half the maximum heap: a 2 GB heap gives 1 GB, split 900 MB main and 100 MB
     * working. instance is built before this field is set, so the constructor must not use
     * memoryManager.
     */
    private static final MemoryManager memoryManager = new MemoryManager(Runtime.getRuntime().maxMemory() / 2);

    //: the image buffer caches of the loaded series, asked to give memory back by releaseCache
    private final Set listeners = new LinkedHashSet();

    public static AccessControl getInstance()
    {
        return instance;
    }

    public static MemoryManager getMemoryManager()
    {
        return memoryManager;
    }

    public static ImageCacheMemoryMonitor getMemoryMonitor()
    {
        return ImageCacheMemoryMonitor.getInstance();
    }

    public synchronized void addListener(ImageBufferCache cache)
    {
        listeners.add(cache);
    }

    public synchronized void removeListener(ImageBufferCache cache)
    {
        listeners.remove(cache);
    }

    //: the disk cache is used while its directory can be read and written
    public boolean isCacheEnabled()
    {
        return TempDirectoryManager.isUsableDirectory(TempDirectoryManager.getInstance().getBaseDirectory());
    }

    //: true when the disk of the cache has at least the given number of bytes free
    public boolean hasFreeSpace(long bytes)
    {
        return TempDirectoryManager.getInstance().getBaseDirectory().getUsableSpace() >= bytes;
    }

    //: true when the Java heap can still give the given number of bytes
    public boolean hasMemoryAvailable(long bytes)
    {
        Runtime runtime = Runtime.getRuntime();
        // Used heap is total minus free, and the remainder up to max can still be had. Max 1024,
        // total 512 and free 112 give 400 used and 624 available.
        long free = runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
        return free >= bytes;
    }

    //: the caches free the pixels that no one holds a token on
    public void releaseCache()
    {
        List caches;
        synchronized (this)
        {
            // The caches are called on a copy, without the lock held, so one may remove itself
            // meanwhile.
            caches = new ArrayList(listeners);
        }
        for (Iterator it = caches.iterator(); it.hasNext();)
        {
            ((ImageBufferCache) it.next()).releaseUnreferenced();
        }
        // Then both pools are trimmed back to their capacities.
        memoryManager.reclaim(0L);
    }

    /**
     * Hands the image buffers their memory from two pools: the main pool for decoded images and
     * the working pool for images whose compressed data waits to be decoded. When a pool is full,
     * the buffers used longest ago that no one holds a token on are released.
     */
    public static class MemoryManager
    {
        public static final double MAIN_POOL_FRACTION = 0.9;
        /**
         * The two fractions add up to 1, so the pools share the whole limit.
         */
        public static final double WORKING_POOL_FRACTION = 0.1;

        private final Map capacities = new EnumMap(Pool.class);
        //: the registered buffers, used longest ago first, with the pool each is allocated from
        private final Map buffers = new LinkedHashMap(16, 0.75f, true);
        private long pendingBytes = 0L;

        public MemoryManager(long memoryLimit)
        {
            // The casts truncate: a limit of 1001 gives 900 and 100.
            capacities.put(Pool.MAIN_POOL, Long.valueOf((long) (MAIN_POOL_FRACTION * memoryLimit)));
            capacities.put(Pool.WORKING_POOL, Long.valueOf((long) (WORKING_POOL_FRACTION * memoryLimit)));
        }

        public synchronized void add(CachingImageBuffer buffer)
        {
            // containsKey leaves both the access order and the pool alone. A put would reset the
            // pool to null.
            if (!buffers.containsKey(buffer))
            {
                buffers.put(buffer, null);
            }
        }

        //: the buffer now holds its memory in the given pool; room is made there first
        public void allocate(CachingImageBuffer buffer, Pool pool)
        {
            synchronized (this)
            {
                buffers.put(buffer, pool);
            }
            // The buffer itself is excluded, so it is not released to make its own room.
            makeRoom(pool, 0L, buffer);
        }

        public synchronized boolean hasCapacity(long bytes)
        {
            // Counts both pools and the pending bytes against the whole limit.
            return getUsed(null) + pendingBytes + bytes <= getCapacity(null);
        }

        //: bytes about to be allocated, counted by hasCapacity until they are set back to 0
        public synchronized void setPendingBytes(long bytes)
        {
            this.pendingBytes = bytes;
        }

        //: true when the pool has room for the bytes, after releasing what can be released
        public boolean tryReserve(long bytes, Pool pool)
        {
            makeRoom(pool, bytes, null);
            synchronized (this)
            {
                return getUsed(pool) + bytes <= getCapacity(pool);
            }
        }

        //: makes room for the buffer and gives it its memory
        public void requestAllocation(CachingImageBuffer buffer, boolean highPriority)
        {
            add(buffer);
            makeRoom(Pool.MAIN_POOL, buffer.getSize(), buffer);
            // A high-priority buffer gets its memory even when the limit would be passed.
            if (highPriority || hasCapacity(buffer.getSize()))
            {
                buffer.initializeWithMemory();
            }
        }

        //: tokens were given back, so more buffers may be released if the pools are over
        public void notifyTokensChanged()
        {
            reclaim(0L);
        }

        void reclaim(long bytes)
        {
            // The working pool is trimmed first, then the main pool.
            makeRoom(Pool.WORKING_POOL, bytes, null);
            makeRoom(Pool.MAIN_POOL, bytes, null);
        }

        private void makeRoom(Pool pool, long bytes, CachingImageBuffer keep)
        {
            List released = new ArrayList();
            synchronized (this)
            {
                // For example, 950 used plus 100 wanted against a capacity of 900 leaves 150 to
                // release. Releasing stops once this reaches 0 or less, so the last buffer may
                // free more than needed.
                long over = getUsed(pool) + bytes - getCapacity(pool);
                for (Iterator it = buffers.entrySet().iterator(); over > 0 && it.hasNext();)
                {
                    Map.Entry entry = (Map.Entry) it.next();
                    CachingImageBuffer buffer = (CachingImageBuffer) entry.getKey();
                    // Only buffers of this pool that are allocated, unreferenced and not the one
                    // kept can go, oldest use first.
                    if (entry.getValue() == pool && buffer != keep && buffer.isAllocated() && buffer.isUnreferenced())
                    {
                        // Cleared under the lock so getUsed stops counting the buffer at once,
                        // before release runs.
                        entry.setValue(null);
                        over -= buffer.getSize();
                        released.add(buffer);
                    }
                }
            }
            // Buffers are released after the lock has been given up.
            for (Iterator it = released.iterator(); it.hasNext();)
            {
                ((CachingImageBuffer) it.next()).release();
            }
        }

        //: the bytes held in the pool (null: in both)
        private long getUsed(Pool pool)
        {
            long used = 0L;
            for (Iterator it = buffers.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry entry = (Map.Entry) it.next();
                CachingImageBuffer buffer = (CachingImageBuffer) entry.getKey();
                if (entry.getValue() != null && (pool == null || entry.getValue() == pool) && buffer.isAllocated())
                {
                    used += buffer.getSize();
                }
            }
            return used;
        }

        private long getCapacity(Pool pool)
        {
            if (pool == null)
            {
                // A null pool means both pools together.
                return getCapacity(Pool.MAIN_POOL) + getCapacity(Pool.WORKING_POOL);
            }
            return ((Long) capacities.get(pool)).longValue();
        }
    }
}
