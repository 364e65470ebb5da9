/*
 * Keeps a set of registered SeriesStreamReader objects and decides which of them run. It
 * recomputes the running set after each registration, removal, enable switch or priority change.
 * Readers are ranked by the priority the current ValueLookup gives their series UID. Up to
 * maxReaders run, and readers ranked above the threshold are added past that cap. Readers leaving
 * the running set get reload() and those entering it get release().
 */
package MelvaVo;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Receives readers for image decoding and limits the number of readers used at any time.
 *
 */
public class StreamReaderManager
{
	/** The default, always valid, strategy. */
	private static final ValueLookup defaultStrategy = new ValueLookup()
	{
		@Override
		public RenderPriority lookup(String obj) { return RenderPriority.LOWEST; }
	};

	//Readers with a priority higher than this are started regardless of the limit
	private static final RenderPriority defaultPriority = RenderPriority.FOCUSED_SELECTED; 
	
	/**
	 * The shared instance allows one reader at a time.
	 */
	private static final StreamReaderManager instance = new StreamReaderManager();

	private final int maxReaders;
	private final Set readers = new HashSet();
	private final Set activeReaders = new HashSet();

	/**
	 * Until a listener supplies another lookup, every series ranks LOWEST.
	 */
	private ValueLookup priorityProvider = defaultStrategy;
	private boolean enabled = true;

	public static synchronized StreamReaderManager getInstance() { return instance; }					

    private StreamReaderManager() { this(1); }
    public StreamReaderManager(int maxNReaders)
    {
        if (maxNReaders <= 0) { throw new IllegalArgumentException("The maximum number of concurrent readers must be greater than 0"); }
        this.maxReaders = maxNReaders;
    }

    public ValueHandler createPriorityListener()
    {
        return new ValueHandler()
        {
            @Override
            public void handle(ValueLookup priority)
            {
                // The handler takes the manager's lock, so swapping the lookup and recomputing
                // readers cannot interleave with register and unregister calls.
                synchronized(StreamReaderManager.this) { StreamReaderManager.this.setPriorityProvider(priority); }
            }
        };
    }

    public synchronized void registerReader(SeriesStreamReader ctrl)
    {        
        // A reader that is not ready is ignored, not queued, so it must be registered again once
        // ready.
        if (!ctrl.isReady()) { return; }
        addReader(ctrl);        
    }

	public synchronized void unregisterReader(SeriesStreamReader ctrl)
	{
		Log.debug("Unregistering stream reader: " + ctrl);
		removeReader(ctrl);
	}

	public synchronized void setEnabled(boolean enable)
	{
		this.enabled = enable;
		updateReaders();
	}

	public void setPriorityProvider(ValueLookup provider)
	{
		this.priorityProvider = provider;
		updateReaders();
	}

	public void addReader(SeriesStreamReader ctrl)
	{
		readers.add(ctrl);
		updateReaders();
	}

	public void removeReader(SeriesStreamReader ctrl)
	{
		readers.remove(ctrl);
		updateReaders();
	}

	private void updateReaders()
	{
		// Disabling passes a limit of 0, which still keeps readers ranked above FOCUSED_SELECTED
		// that selectReaders reaches before a lower-ranked one.
		Set keep = selectReaders(readers, enabled ? maxReaders : 0);
		// Only the difference is acted on: readers already running and still selected are neither
		// stopped nor restarted.
		Set stop = new HashSet(activeReaders); stop.removeAll(keep);
		stopReaders(stop);
		Set start = new HashSet(keep); start.removeAll(activeReaders);
		startReaders(start);
		logReaders(activeReaders);
		assert activeReaders.size() <= this.readers.size();
	}

	private void stopReaders(Set set) {
		
		for (SeriesStreamReader r: (Set<SeriesStreamReader>)set) { 
			
			r.reload();
			activeReaders.remove(r);
			
		}
		
	}
	private void startReaders(Set set) { 
		
		for (SeriesStreamReader r: (Set<SeriesStreamReader>)set) {
			
			r.release();
			activeReaders.add(r);
			
		}
		
	}

	//If priority is above defaultPriority, it will downloaded regardless of number of current concurent downloads
	private Set selectReaders(Set all, int n)
	{
		Set result = new HashSet();
		for (Iterator iter = sortByPriority(all).iterator(); iter.hasNext();) {
			
			SortKey key = (SortKey)iter.next(); 
			
			// Higher-ranked readers still count toward n: with n 1 and such a reader met first,
			// the first lower-ranked reader ends the walk, and the break also skips every key
			// after it.
			if(key.getPrimaryKey().isHigherThan(StreamReaderManager.defaultPriority))
				result.add(key.getSecondaryKey());
			else if(result.size() >= n)
				break;
			else
				result.add(key.getSecondaryKey());
			
		}
		
		return result;
		
	}

	private SortedSet sortByPriority(Set readers)
	{
		// Order comes from SortKey's comparison of reader and priority, which decides which
		// readers fill the quota first.
		SortedSet sorted = new TreeSet();
		for (Iterator iter = readers.iterator(); iter.hasNext();)
		{
			SeriesStreamReader reader = (SeriesStreamReader) iter.next();
			RenderPriority priority = priorityProvider.lookup(
			    reader.getSeriesUid());
			sorted.add(new SortKey(reader, priority));
		}
		return sorted;
	}

	public void setReaderActive(SeriesStreamReader ctrl, boolean active)
	{
		if(active) registerReader(ctrl);
		else unregisterReader(ctrl);
	}

	private static void logReaders(Set readers)
	{
		if (readers.isEmpty()) { Log.debug("StreamReaderManager - No stream reader enabled"); }
		else
		{
			Log.debug("StreamReaderManager - Enabled stream reader(s):");
			for (Iterator iter = readers.iterator(); iter.hasNext(); ) { Log.debug("--> " + ((SeriesStreamReader)iter.next())); }
		}
	}

	public int getReaderCount() { return readers.size(); }

	public int getActiveCount() { return activeReaders.size(); }
};
