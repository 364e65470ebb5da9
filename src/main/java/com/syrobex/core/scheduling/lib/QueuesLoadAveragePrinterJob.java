/*
 * Quartz job that, on each run, reads a list of binding-annotation classes from its job data map.
 * For each annotation it looks up the LoadAverageProvider bound with it and records one info event
 * with that provider's 1, 5 and 15 minute load averages. The injector is held and queried at run
 * time, so providers are resolved fresh for each execution.
 */
package com.syrobex.core.scheduling.lib;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.syrobex.core.eventrecording.lib.EmitterArgument;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.core.metrics.lib.LoadAverageProvider;

import java.lang.annotation.Annotation;
import java.util.List;

import org.quartz.Job;
import org.quartz.JobExecutionContext;

public class QueuesLoadAveragePrinterJob
    implements Job
{
    /**
     * The job data map must hold a List of annotation classes under this key. If the entry is
     * missing, the loop throws NullPointerException, and if it holds a list of another type, the
     * loop throws ClassCastException.
     */
    public static final String LOAD_AVG_PROVIDERS_KEY = "LOAD_AVG_PROVIDERS_KEY";

    private final EventRecorder mEventRecorder;
    private final Injector mInjector;

    @Inject
    public QueuesLoadAveragePrinterJob(
            final Injector injector,
            final EventRecorderFactory eventRecorderFactory) {
        mEventRecorder = checkNotNull(eventRecorderFactory.newEventRecorder(getClass()));
        mInjector = checkNotNull(injector);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void execute(final JobExecutionContext context) {
        final List<Class<? extends Annotation>> providersAnnotations =
                (List<Class<? extends Annotation>>) context.getJobDetail().getJobDataMap()
                    .get(LOAD_AVG_PROVIDERS_KEY);

        for (final Class<? extends Annotation> annotation : providersAnnotations) {
            // Each annotation needs a LoadAverageProvider binding under it; otherwise Guice throws
            // ConfigurationException and the remaining annotations are not reported.
            final LoadAverageProvider provider = mInjector.getInstance(
                    Key.get(LoadAverageProvider.class, annotation));
            // The queue is identified by the annotation's fully qualified class name. The three
            // averages are read one after another, not as one atomic snapshot.
            mEventRecorder.info(
                    "762140b4-4a90-4fe8-9e1f-f2e1b5e572c4",
                    "Load averages for queue {1} are [1min: {2}; 5min: {3}; 15min: {4}]",
                    new EmitterArgument[] {
                            mEventRecorder.newArgument("Queue", annotation.getName()),
                            mEventRecorder.newArgument("Load 1min", provider.get1MinuteAverage()),
                            mEventRecorder.newArgument("Load 5min", provider.get5MinutesAverage()),
                            mEventRecorder.newArgument("Load 15min", provider.get15MinutesAverage())
                        });
        }
    }
}
