/*
 * Second stage of a StudyPrefetchTask. Given the studies that the task's search found, it starts a
 * composite task on the same task helper, which loads their series from the task's source. That
 * task is started with NULL_LISTENER, so the load's outcome is not reported back here.
 */
package MelvaVo;

import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CompositeAsynchronousCallable;
import com.syrobex.tools.lib.concurrent.CompositeCallListener;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.util.List;

public class PrefetchSuccessHandler extends CallAdapter
{
	public final StudyPrefetchTask outer;

	public PrefetchSuccessHandler(final StudyPrefetchTask outer)
	{
		this.outer = outer;
	}

	public void handleSuccess(final Object results)
	{
		final List list = (List) results;
		// An empty result is only logged, and the load task still starts with an empty list. The
		// message describes only the match's first clause.
		if (list.isEmpty())
			Log.warning("On a prefetch request, no study matching " + MatchFactory.describeClause(StudyPrefetchTask.getMatch(outer).getClause(0)) + " were found; no series prefetched.");
		final CompositeAsynchronousCallable call = new CompositeAsynchronousCallable()
		{
			public final List results;
			public final PrefetchSuccessHandler handler;

			{
				// The instance initializer stores the handler and the list so that compositeCall
				// can read them when the helper runs it.
				handler = PrefetchSuccessHandler.this;
				results = list;
			}

			public TaskController compositeCall(final CompositeCallListener aCallback)
			{
				return CompositeSeriesLoader.load(StudyPrefetchTask.getSource(handler.outer), results, aCallback);
			}
		};
		StudyPrefetchTask.getTaskHelper(outer).startNewTask(call, CompositeCallListener.NULL_LISTENER);
	}
}
