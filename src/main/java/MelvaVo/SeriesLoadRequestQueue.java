package MelvaVo;

import com.syrobex.lib.imaging.ImageId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The load tasks of one series reader, taken in the order of the image comparator. Nothing is
 * taken before start. Each requester (a view) has one request: the images it shows and its
 * priority; a new request of the same requester replaces its earlier one.
 */
public class SeriesLoadRequestQueue {
    private Comparator comparator;
    private boolean started = false;
    /**
     * Keyed by requester. Replacing a request keeps the requester's first place in the map, which
     * breaks ties between equal priorities.
     */
    private final Map requests = new LinkedHashMap();

    public synchronized void setComparator(Comparator comparator) {
        this.comparator = comparator;
    }

    /** Starts taking tasks; a second call does nothing. */
    public synchronized void start() {
        started = true;
    }

    /** True when the requester's queued request has the same images and priority. */
    public synchronized boolean isQueued(Object requester, Set images, SeriesPriorityState priority) {
        Request request = (Request) requests.get(requester);
        // Priorities are compared by identity, while image sets are compared by content.
        return request != null && request.priority == priority && request.images.equals(images);
    }

    public synchronized void enqueue(Object requester, Set images, SeriesPriorityState priority, boolean fromStartup) {
        // A new request replaces the requester's earlier one whole, and fromStartup is not stored.
        requests.put(requester, new Request(images, priority));
    }

    /** True when a queued request holds the image and the queue is started. */
    public synchronized boolean isScheduled(ImageId imageId) {
        // The started test is in the loop condition, so nothing counts as scheduled before start.
        for (Iterator i = requests.values().iterator(); started && i.hasNext();) {
            if (((Request) i.next()).images.contains(imageId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the images of the queued requests, the highest priority request first, each request's
     *         images in the comparator's order; none before start
     */
    public synchronized List getPendingImageIds() {
        // A LinkedHashSet keeps each image once, at the place of the highest priority request that
        // holds it.
        Set pending = new LinkedHashSet();
        if (started) {
            List ordered = new ArrayList(requests.values());
            // The sort is stable, so requests of equal priority keep their queue order.
            Collections.sort(ordered, new Comparator() {
                @Override
                public int compare(Object a, Object b) {
                    return RenderPriority.COMPARATOR.compare(((Request) a).priority.getSeriesPriority(), ((Request) b).priority.getSeriesPriority());
                }
            });
            for (Iterator i = ordered.iterator(); i.hasNext();) {
                List images = new ArrayList(((Request) i.next()).images);
                // Without a comparator, each request's images keep the order they were given in.
                if (comparator != null) {
                    Collections.sort(images, comparator);
                }
                pending.addAll(images);
            }
        }
        return new ArrayList(pending);
    }

    private static class Request {
        private final Set images;
        private final SeriesPriorityState priority;

        Request(Set images, SeriesPriorityState priority) {
            // Copied, so later changes to the caller's set do not alter a queued request.
            this.images = new LinkedHashSet(images);
            this.priority = priority;
        }
    }
}
