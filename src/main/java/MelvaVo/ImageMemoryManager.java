package MelvaVo;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.syrobex.tools.lib.SystemUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A memory manager for image data. The memory limit is split between a main pool and a working pool.
 */
public class ImageMemoryManager {
    /**
     * The two fractions sum to 1.0. A limit of 1005 gives the main pool (long)904.5 = 904 and the
     * working pool (long)100.5 = 100, so the pool total can fall a byte or two below the limit.
     */
    public static final double MAIN_POOL_FRACTION = 0.9;
    public static final double WORKING_POOL_FRACTION = 0.1;

    private final Set clients;

    /**
     * Always holds exactly the MAIN_POOL and WORKING_POOL entries, created in the initializer
     * below, so lookups by either constant find a pool. Every public method locks this instance.
     */
    private final Map pools;
    /**
     * The set of active transfers
     */
    private final List transfers;

	/** Controls whether this manager is active */
    private boolean enabled;
    private long memoryLimit = 0;
    private long memoryOverride = 0;

    /**
     * When set, supplies the available memory instead of the system value.
     * See {@link #getAvailableMemory()}.
     */
    private TimeSource memoryProvider = null;
    private ReadyCheck pressureListener = null;
    {
        pools = Maps.newHashMap();
        pools.put(Pool.MAIN_POOL, new MemoryPool());
        pools.put(Pool.WORKING_POOL, new MemoryPool());
        clients = new HashSet();
        transfers = new ArrayList();
        enabled = true;
        memoryLimit = 0;
    }

    /**
     * @param memoryOverride the memory override value
     */
    public synchronized void setMemoryOverride(long memoryOverride) {
        this.memoryOverride = memoryOverride;
    }

    public synchronized void setMemoryProvider(final TimeSource memoryProvider ) {
        this.memoryProvider = memoryProvider;
    }

    public synchronized long getMemoryOverride() {
        return memoryOverride;
    }

    /**
     * A configured provider's getTimestamp value is reported as available memory in place of the
     * system figure.
     */
    public synchronized long getAvailableMemory( ) {
        if( null != memoryProvider ) {
            return memoryProvider.getTimestamp();
        } else {
            return SystemUtilities.getVirtualMemoryAvailable();
        }
    }

    /**
     * @param transfer to add to the active transfers
     */
    public synchronized void addTransfer( Refreshable transfer ) {
        transfers.add(transfer);
    }

    /**
     * @param transfer the transfer to remove 
     */
    public synchronized void removeTransfer( Refreshable transfer ) {
        transfers.remove(transfer);
    }

    public synchronized Collection getTransfers() {
        // Returns a copy so callers can iterate without holding this manager's lock.
        return new ArrayList(transfers);
    }

    /**
     * @param enabled new value for enabled state
     */
    public synchronized void setEnabled( boolean enabled ) {
        this.enabled = enabled;
    }

    /**
     * @see {@link #enabled} for a description of this state.
     * @return the enabled state of this manager
     */
    public synchronized boolean isEnabled() {
        return enabled;
    }

    public synchronized void setMemoryLimit( long memoryLimit ) {
        this.memoryLimit = memoryLimit;
        // The field keeps the value as given, so getMemoryLimit may return a negative number. Pool
        // capacities use the local value clamped to 0, so a non-positive limit gives both pools
        // zero capacity.
        if( memoryLimit <= 0 ) {
            memoryLimit = 0;
        }

        ((MemoryPool)pools.get(Pool.MAIN_POOL)).setCapacity((long)(MAIN_POOL_FRACTION * memoryLimit));
        ((MemoryPool)pools.get(Pool.WORKING_POOL)).setCapacity((long)(WORKING_POOL_FRACTION * memoryLimit));
    }

    public synchronized long getMemoryLimit() {
        return memoryLimit;
    }

    public synchronized long getTotalCapacity() {
        if( memoryLimit <= 0 ) {
            // Negative marker meaning no limit is set. Callers must test for it before using the
            // result as a capacity.
            return -2147483648L;
        }

        long capacity = 0;
        for( Iterator itr = pools.values().iterator(); itr.hasNext(); ) {
            MemoryPool pool = (MemoryPool)itr.next();
            capacity += pool.getCapacity();
        }

        return capacity;
    }


    public synchronized long getPoolCapacity( Pool pool ) {
        if( memoryLimit <= 0 ) {
            // Same marker as getTotalCapacity when no limit is set.
            return -2147483648L;
        }
        return ((MemoryPool)pools.get(pool)).getCapacity();
    }

    public synchronized void setPressureListener( ReadyCheck pressureListener ) {
        this.pressureListener = pressureListener;
    }

    public synchronized ReadyCheck getPressureListener() {
        return pressureListener;
    }

    /**
     * Use this to check if a pool is full for pressure testing
     * @return true if one of the pools has no memory available
     */
    public synchronized boolean hasFullPool() {
        // True as soon as either pool reports full. The other pool may still have room.
        for( Iterator itr = pools.values().iterator(); itr.hasNext(); ) {
            MemoryPool pool = (MemoryPool)itr.next();
            if( pool.isFull() ) {
                return true;
            }
        }
        return false;
    }

    public synchronized long getTotalUsed() {
        long used = 0;
        for( Iterator itr = pools.values().iterator(); itr.hasNext(); ) {
            MemoryPool pool = (MemoryPool)itr.next();
            used += pool.getUsed();
        }
        return used;
    }

    public synchronized int getTotalEntryCount() {
        int count = 0;
        for( Iterator itr = pools.values().iterator(); itr.hasNext(); ) {
            MemoryPool pool = (MemoryPool)itr.next();
            count += pool.getEntryCount();
        }
        return count;
    }

    /**
     * Add a client who is allowed to store entries
     * @param client to add
     */
    public synchronized void addClient( MemoryClient client ) {
        clients.add(client);
    }

    /**
     * @param client to remove
     * @post any entries owned by the client will be invalidated
     */
    public synchronized void removeClient( MemoryClient client ) {
        // The client's entries are dropped from every pool before the client is unregistered.
        for( Iterator itr = pools.values().iterator(); itr.hasNext(); ) {
            MemoryPool pool = (MemoryPool)itr.next();
            pool.removeClient( client );
        }
        clients.remove( client );
    }

    /**
     * @return a copy of the current clients
     */
    public synchronized Collection getClients() {
        return new ArrayList(clients);
    }

    /**
     * Add an entry for the given image
     * @param imageData entry to store
     * @param imageId of the image
     * @param pool to store the entry to
     */
    public synchronized void storeEntry( MediaPlayerHandle imageId, PoolRequester imageData, Pool pool ) {
        // Entries owned by an unregistered client are ignored without error.
        final MemoryClient owner = imageData.getOwner();
        if( ! clients.contains(owner) ) {
            return;
        }

        // store the entry, then remove its imageId from any other pools
        final MemoryPool gotoPool = (MemoryPool)pools.get( pool );
        final boolean stored = gotoPool.store( imageId, imageData );
        // Only after a successful store is the image dropped from the other pool, so the image
        // ends up held by the target pool alone. If the store fails, any existing copy elsewhere
        // is kept.
        if( stored ) {
            for( Iterator itr = pools.entrySet().iterator(); itr.hasNext(); ) {
                Map.Entry entry = (Map.Entry)itr.next();
                if( entry.getKey() != pool ) {
                    final MemoryPool otherPool = (MemoryPool)entry.getValue();
                    otherPool.remove( imageId );
                }
            }
        }
    }

    /**
     * Remove the entry for the given image (from all pools)
     * @param imageId of the image
     */
    public synchronized void removeEntry( MediaPlayerHandle imageId ) {
        for( Iterator itr = pools.values().iterator(); itr.hasNext(); ) {
            MemoryPool pool = (MemoryPool)itr.next();
            pool.remove( imageId );
        }
    }


    /**
     * Free up entries, first from the working pool, then from the main pool for what remains.
     *
     * @param bytes the amount of memory to free up
     * @param freeTransitories should transitories be freed
     * @return List of the freed {@link MediaPlayerHandle}s
     */
    public synchronized List reclaimEntries( long bytes, boolean freeTransitories)
    {
        final MemoryPool working = ((MemoryPool)pools.get(Pool.WORKING_POOL));
        final MemoryPool main = ((MemoryPool)pools.get(Pool.MAIN_POOL));

        List invalidations = Lists.newArrayList();

        //First try the working pool
        long chunk = Math.min(working.getCapacity(), bytes);
        // The request to the working pool is capped at its capacity. For 500 bytes with a working
        // capacity of 100, at most 100 is asked of it. If 80 is actually freed, the main pool is
        // asked for 420.
        if(chunk > 0)
        {
            final List poolIds = working.reclaim(chunk, freeTransitories);
            invalidations.addAll(poolIds);
        }

        //Free from the main pool
        bytes -= totalSize(invalidations);
        // Skipped when the working pool already freed at least the requested amount.
        if(bytes > 0)
        {
            final List poolIds = main.reclaim(bytes, freeTransitories);
            invalidations.addAll(poolIds);
        }
        return invalidations;
    }

    /**
     * @param mediaPlayerHandles to total
     * @return the summed size of the given entries
     */
    private static long totalSize( List mediaPlayerHandles )
    {
        // Sums getSize over the handles; every element must be a MediaPlayerHandle.
        long total = 0;

        for (Iterator itr = mediaPlayerHandles.iterator(); itr.hasNext();)
        {
            final MediaPlayerHandle id = (MediaPlayerHandle) itr.next();
            total += id.getSize();
        }
        return total;
    }
}
