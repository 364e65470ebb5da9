/*
 * Hands out one BoundedExecutor per series source, creating it on first request and reusing it
 * afterwards, so loads from the same source share one bounded thread pool.
 */
package MelvaVo;

import com.syrobex.tools.lib.concurrent.BoundedExecutor;

import java.util.HashMap;
import java.util.Map;

/** Creates a new {@link BoundedExecutor} for each different server or local source. */
public class ExecutorRegistry {

  /**
   * A distinct private instance, so all locally stored series share a single key.
   */
  private static final Object LOCAL_SOURCE_KEY = new Object();

  private final Map executors = new HashMap(); // key --> BoundedExecutor

  ExecutorRegistry() {
  }

  BoundedExecutor getExecutor(SessionSeries series, SeriesLocation location) {
    Object executorKey = getExecutorKey(series, location);
    if (!executors.containsKey(executorKey)) {
      executors.put(executorKey, new BoundedExecutor(GeneralSeriesLoader.THREADS_PER_EXECUTOR));
    }
    return (BoundedExecutor) executors.get(executorKey);
  }

  /**
   * Local storage is checked first and wins over the location type; PACS locations group by host,
   * and any other location groups by its class.
   */
  private Object getExecutorKey(SessionSeries series, SeriesLocation location) {
    if (MammographyUtil.isStoredLocally(series)) {
      return LOCAL_SOURCE_KEY;
    }
    if (location instanceof PacsSeriesLocation) {
      return ((PacsSeriesLocation) location).getHost();
    }
    return location.getClass();
  }

}
