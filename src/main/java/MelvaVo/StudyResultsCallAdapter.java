/*
 * Receives the accumulated per-study results and turns them into one list of items. It then starts
 * a second task that loads those series and routes the outcome to the shared TaskControllerHelper.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.google.common.collect.ImmutableList;
import com.syrobex.tools.lib.concurrent.AccumulatingCallListener;
import com.syrobex.tools.lib.concurrent.AsynchronousCallable;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.TaskController;
import com.syrobex.tools.lib.concurrent.TaskControllerHelper;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;

public final class StudyResultsCallAdapter extends CallAdapter
{

    @Override
    public void handleException(Exception exception)
    {
        // Failures are expected inside the results map handled by handleResults, so this path only
        // logs and leaves the helper untouched.
        Log.error("This error should be impossible since this callable is being used with an AccumulatingCallListener");
    }

    @Override
    public void handleSuccess(Object info)
    {
        handleResults((Map)info);
    }

    public void handleResults(Map results)
    {
        AccumulatingCallListener.logErrors("Error getting Studies ", results);
        // With failOnError, any exception among the results sets a single ItemsException on the
        // helper and nothing is loaded; without it, failures are only logged and the successful
        // results go on.
        if (failOnError)
        {
            List exceptions = AccumulatingCallListener.extractExceptions(results);
            if (!exceptions.isEmpty())
            {
                helper.setException(new ItemsException(MatchFactory.describeFailures(exceptions)));
                return;
            }
        }
        List listResults = AccumulatingCallListener.extractResults(results);
        // CollectionUtils.transform replaces each ListResult in place with its item list, which
        // flatten then joins; two results holding 2 and 3 items give a list of 5.
        CollectionUtils.transform(listResults, new Transformer() {

            @Override
            public Object transform(Object source)
            {
                return ((ListResult)source).getItems();
            }
        });
        final List list = CollectionUtilities.flatten(listResults);
        if (list.isEmpty())
        {
            // An empty list completes the helper with an empty immutable list without starting a
            // load.
            helper.setResult(ImmutableList.of());
            return;
        } else
        {
            AsynchronousCallable task = new AsynchronousCallable() {

                @Override
                public TaskController call(CallListener dataListener)
                {
                    return MatchFactory.loadSeries(list, dataListener);
                }
            };
            helper.startNewTask(task, MatchFactory.resultListenerFor(helper, failOnError));
            return;
        }
    }

    public final boolean failOnError;
    public final TaskControllerHelper helper;

    public StudyResultsCallAdapter(boolean failOnError, TaskControllerHelper helper)
    {
        super();
        this.failOnError = failOnError;
        this.helper = helper;
    }
}
