/*
 * Converts the built monitoring elements into Guice bindings and Quartz jobs, in a fixed order.
 * registerInQuartzJobBinder() runs first and only once: for each element it adds a private module
 * that binds a singleton summarizer, its provider view and an updater job under the element's
 * annotation. scheduleJobs() then runs only once. It submits a repeating updater job per element
 * to the JobSubmitter of that element's monitoring scheduler, plus a 60-second load printer job
 * per monitoring scheduler that has a log-printing element. Two flags enforce this order.
 * getLoadAverageProvider() reads the exposed providers back from an injector.
 */
package com.syrobex.core.metrics.lib;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.AbstractModule;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.PrivateModule;
import com.google.inject.Singleton;
import com.google.inject.util.Types;
import com.syrobex.core.scheduling.lib.CommonDataMapKeys;
import com.syrobex.core.scheduling.lib.JobSubmitter;
import com.syrobex.core.scheduling.lib.QuartzJobBinder;
import com.syrobex.core.scheduling.lib.QueuesLoadAveragePrinterJob;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.stream.Collectors;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.TriggerBuilder;

/**
 * Default implementation of the MetricHelper interface.
 */
class MetricHelperImpl implements MetricHelper {

    /**
     * Repeat interval of each QueuesLoadAveragePrinterJob.
     */
    private static final int SCHEDULER_PRINTER_JOBS_PERIOD_SEC = 60;

    private final List<MonitorMetricElementImpl> mMonitoredElements;
    private final List<MonitorSchedulerLoadElementImpl> mMonitoredSchedulers;
    /**
     * Maps each monitoring scheduler's annotation to the load elements it runs. It is used as
     * given, not copied.
     */
    private final Map<Class<? extends Annotation>, List<MonitorSchedulerLoadElementImpl>> mMonitoringSchedulerToMonitoredElements;

    private boolean mJobsWereScheduled = false;
    private boolean mQuarztJobBinderRegistrationDone = false;

    MetricHelperImpl(List<MonitorMetricElementImpl> metricData,
            List<MonitorSchedulerLoadElementImpl> loadHelpersToPrint,
            Map<Class<? extends Annotation>, List<MonitorSchedulerLoadElementImpl>> monitoringSchedulerToMonitoredElements) {

        mMonitoredElements = Lists.newArrayList(Preconditions.checkNotNull(metricData));
        mMonitoredSchedulers = Lists.newArrayList(Preconditions.checkNotNull(loadHelpersToPrint));
        mMonitoringSchedulerToMonitoredElements = Preconditions.checkNotNull(monitoringSchedulerToMonitoredElements);
    }

    @Override
    public void registerInQuartzJobBinder(QuartzJobBinder jobBinder) {
        if (mQuarztJobBinderRegistrationDone)
            throw new IllegalStateException("registerInQuartzJobBinder() was already called. It can be called only once");
        Preconditions.checkArgument(jobBinder != null);

        for (MonitorMetricElementImpl metricData : mMonitoredElements) {
            // The updater job key carries the element's annotation, so each element needs a
            // distinct annotation. Two elements with the same annotation would expose the same
            // keys from separate private modules.
            Key<? extends Job> updateJobKey = Key.get(MetricSummarizerUpdaterJob.class, metricData.getAnnotation());
            jobBinder.bind(updateJobKey);
            jobBinder.with(getMetricMeasurmentModule(metricData));
        }

        for (MonitorSchedulerLoadElementImpl metricData : mMonitoredSchedulers) {
            // Load elements are bound exactly like custom ones, through the element they wrap.
            Key<? extends Job> updateJobKey = Key.get(MetricSummarizerUpdaterJob.class, metricData.getMonitoredElement().getAnnotation());
            jobBinder.bind(updateJobKey);
            jobBinder.with(getMetricMeasurmentModule(metricData.getMonitoredElement()));
        }

        //only bind the print jobs for the monitoring schedulers that require it
        for (Class<? extends Annotation> annotationToPrint : withPrintingOn(mMonitoringSchedulerToMonitoredElements).keySet()) {
            // Printer jobs are keyed by the monitoring scheduler's annotation, unlike updater
            // jobs, which use the monitored element's annotation.
            Key<? extends Job> printerJobKey = Key.get(QueuesLoadAveragePrinterJob.class, annotationToPrint);
            jobBinder.bind(printerJobKey);
            // The private module binds the annotated printer job to its own class and exposes only
            // that annotated key.
            jobBinder.with(new PrivateModule() {
                @Override
                protected void configure() {
                    bind(QueuesLoadAveragePrinterJob.class).annotatedWith(annotationToPrint).to(QueuesLoadAveragePrinterJob.class);
                    expose(Key.get(QueuesLoadAveragePrinterJob.class, annotationToPrint));
                }
            });
        }

        // Set only after every binding was handed to the binder, so scheduleJobs() cannot run on a
        // partial registration.
        mQuarztJobBinderRegistrationDone = true;
    }

    @Override
    public void scheduleJobs(Injector injector) throws SchedulerException {
        // The job keys that scheduleJobs() submits only resolve if registration happened first.
        if (!mQuarztJobBinderRegistrationDone)
            throw new IllegalStateException("registerInQuartzJobBinder() must be called before scheduleJobs() can be.");
        if (mJobsWereScheduled)
            throw new IllegalStateException("scheduleJobs() was already called. It can only be called once.");

        for (MonitorMetricElementImpl metricData : mMonitoredElements) {
            scheduleMetricJob(injector, metricData);
        }

        for (MonitorSchedulerLoadElementImpl metricData : mMonitoredSchedulers) {
            scheduleMetricJob(injector, metricData.getMonitoredElement());
        }

        scheduleLogPrinterJobs(injector);

        mJobsWereScheduled = true;
    }

    /**
     * Keeps only the elements that asked for log printing and drops schedulers left with none. For
     * example, {A: [x(print), y], B: [z]} becomes {A: [x]}.
     */
    private Map<Class<? extends Annotation>, List<MonitorSchedulerLoadElementImpl>> withPrintingOn(Map<Class<? extends Annotation>, List<MonitorSchedulerLoadElementImpl>> map) {
        Map<Class<? extends Annotation>, List<MonitorSchedulerLoadElementImpl>> withPrint = Maps.newHashMap();
        for (Entry<Class<? extends Annotation>, List<MonitorSchedulerLoadElementImpl>> entry : map.entrySet()) {
            List<MonitorSchedulerLoadElementImpl> hasLogPrinting = entry.getValue().stream().filter(MonitorSchedulerLoadElementImpl::hasLogPrinting).collect(Collectors.toList());
            if (!hasLogPrinting.isEmpty()) {
                withPrint.put(entry.getKey(), hasLogPrinting);
            }
        }
        return withPrint;
    }

    /**
     * One private module per element keeps the unannotated generic bindings below local, so
     * elements measuring the same type do not clash.
     */
    private Module getMetricMeasurmentModule(final MonitorMetricElementImpl metricData) {
        return new PrivateModule() {

            /**
             * Binds the type literal of the given key to the key itself, so that
             * the generic binding is available inside this private module.
             */
            private <T> void bindToItselfWithoutAnnotation(Key<T> k) {
                // Links the unannotated type to the annotated key, for example
                // InstantMetricProvider<Long> to InstantMetricProvider<Long>@Sched. This lets the
                // job's unannotated constructor parameter receive this element's provider.
                bind(k.getTypeLiteral()).to(k);
            }
            
            /**
             * Binds the class, annotated with the given annotation, to the class itself.
             *
             * See {@link #bindToItselfWithoutAnnotation(Key)} for more information.
             */
            private <T> void bindToItselfWithAnnotation(Class<T> clazz, Class<? extends Annotation> annotation) {
                bind(clazz).annotatedWith(annotation).to(clazz);
            }
            
            /**
             * Binds the parent type to the child class.
             *
             * See {@link #bindToItselfWithoutAnnotation(Key)} for more information.
             */
            @SuppressWarnings("unchecked")
            private <T> void bindParentToChild(Class<T> parent, Class<?> child) {
                // parent.getClass() is Class, so this cast accepts any Class object; the relation
                // between child and parent is not checked here.
                Class<? extends T> typedChild = (Class<? extends T>) parent.getClass().cast(child);
                bind(parent).to(typedChild);
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void configure() {

                // The singleton scope makes the updater binding and both provider bindings resolve
                // to one summarizer instance, so values the job writes are the ones the provider
                // reports.
                bind(metricData.getMetricsSummarizerClass()).in(Singleton.class);

                // Builds MetricSummarizerUpdater<M> for the element's measure type M, for example
                // MetricSummarizerUpdater<Long> for load elements, which is what
                // MetricSummarizerUpdaterJob<M> injects.
                Key<MetricSummarizerUpdater<?>> metricsSummarizerKey = (Key<MetricSummarizerUpdater<?>>) Key.get(Types.newParameterizedType(MetricSummarizerUpdater.class, new Type[]{metricData.getMeasureClass()}));
                bind(metricsSummarizerKey).to(metricData.getMetricsSummarizerClass());

                // if the two classes are the same type, bindParentToChild will cause an error
                if (!metricData.getMetricsSummarizerClass().equals(metricData.getProviderClass())) {
                    bindParentToChild(metricData.getProviderClass(), metricData.getMetricsSummarizerClass());
                }
                // The annotated provider links to the unannotated provider, which in turn links to
                // the singleton summarizer.
                bindToItselfWithAnnotation(metricData.getProviderClass(), metricData.getAnnotation());
                
                bindToItselfWithoutAnnotation(metricData.getInstantMetricProviderKey());

                Key<MetricSummarizerUpdaterJob<?>> collectorJobKey = (Key<MetricSummarizerUpdaterJob<?>>) Key.get(Types.newParameterizedType(MetricSummarizerUpdaterJob.class, new Type[]{metricData.getMeasureClass()}));
                // The raw annotated job key is linked to the parameterized job, so resolving
                // MetricSummarizerUpdaterJob@annotation builds a job with this element's provider
                // and summarizer.
                bind(MetricSummarizerUpdaterJob.class).annotatedWith(metricData.getAnnotation()).to(collectorJobKey);

                // Only the annotated job and the annotated provider leave the module;
                // scheduleMetricJob() and getLoadAverageProvider() look up exactly these keys.
                expose(MetricSummarizerUpdaterJob.class).annotatedWith(metricData.getAnnotation());
                expose(metricData.getProviderClass()).annotatedWith(metricData.getAnnotation());
            }

        };
    }

    private void scheduleMetricJob(Injector injector, MonitorMetricElementImpl metricData) throws SchedulerException {
        JobDataMap metricsDataMap = new JobDataMap();
        Key<MetricSummarizerUpdaterJob> updaterJobKey = Key.get(MetricSummarizerUpdaterJob.class, metricData.getAnnotation());
        // The data map carries the annotated key of the job to be injected when the trigger fires.
        CommonDataMapKeys.JobInjectionKey.append(metricsDataMap, updaterJobKey);
        CommonDataMapKeys.NoTraceableEntityCreation.append(metricsDataMap, Boolean.TRUE);
        // Repeats with no end, every getUpdatePeriodSec() seconds, for example every 5 s for load
        // elements.
        SimpleScheduleBuilder scheduleBuilder = SimpleScheduleBuilder.repeatSecondlyForever(metricData.getUpdatePeriodSec());

        @SuppressWarnings("unchecked") //it will always be the class type
        JobSubmitter jobSubmitter = injector.getInstance(Key.get(JobSubmitter.class, metricData.getMonitoringScheduler()));

        jobSubmitter.submit(MetricSummarizerUpdaterJob.class, metricsDataMap, TriggerBuilder.newTrigger().withSchedule(scheduleBuilder).build());
    }

    private void scheduleLogPrinterJobs(Injector injector) throws SchedulerException {
        //only run the printer jobs on schedulers that require printing
        for (Entry<Class<? extends Annotation>, List<MonitorSchedulerLoadElementImpl>> metricDataEntry : withPrintingOn(mMonitoringSchedulerToMonitoredElements).entrySet()) {

            @SuppressWarnings("unchecked") //it will always be the class type
            JobSubmitter metricJobSubmitter = injector.getInstance(Key.get(JobSubmitter.class, metricDataEntry.getKey()));

            JobDataMap metricPrinterDataMap = new JobDataMap();
            // Collects the annotations of the monitored schedulers, which are the same annotations
            // their LoadAverageProviders are exposed under.
            List<Class<? extends Annotation>> loadProviderAnnotations = Lists.newArrayList();
            for (MonitorSchedulerLoadElementImpl loadData : metricDataEntry.getValue()) {
                loadProviderAnnotations.add(loadData.getMonitoredElement().getAnnotation());
            }
            // The injection entry uses the monitoring scheduler's annotation, the same annotation
            // the printer job was bound under in registerInQuartzJobBinder().
            CommonDataMapKeys.JobInjectionKey.append(metricPrinterDataMap, metricDataEntry.getKey());
            metricPrinterDataMap.put("LOAD_AVG_PROVIDERS_KEY", loadProviderAnnotations);

            metricJobSubmitter.submit(QueuesLoadAveragePrinterJob.class, metricPrinterDataMap, TriggerBuilder.newTrigger().withSchedule(
                    SimpleScheduleBuilder.repeatSecondlyForever(SCHEDULER_PRINTER_JOBS_PERIOD_SEC)).build());
        }
    }

    @Override
    public Map<Class<? extends Annotation>, LoadAverageProvider> getLoadAverageProvider(Injector injector) {
        // Keys are the monitored schedulers' annotations, not the monitoring ones. The injector
        // must already contain the modules added during registration, or the lookup of
        // LoadAverageProvider@annotation fails.
        Map<Class<? extends Annotation>, LoadAverageProvider> loadProviders = Maps.newHashMap();
        for (Entry<Class<? extends Annotation>, List<MonitorSchedulerLoadElementImpl>> metricDataEntry : mMonitoringSchedulerToMonitoredElements.entrySet()) {
            for (MonitorSchedulerLoadElementImpl loadData : metricDataEntry.getValue()) {
                Class<? extends Annotation> annotation = loadData.getMonitoredElement().getAnnotation();
                loadProviders.put(annotation, injector.getInstance(Key.get(LoadAverageProvider.class, annotation)));
            }
        }
        return loadProviders;
    }

    @Override
    public Injector registerBindings(Injector workingInjector) {
        // Only one MetricHelper may be bound. The returned child injector carries this instance,
        // while the given injector is left unchanged.
        Preconditions.checkState(workingInjector.getExistingBinding(Key.get(MetricHelper.class)) == null,
                "Can only bind MetricHelper once");

        return workingInjector.createChildInjector(new AbstractModule() {
            @Override
            protected void configure() {
                bind(MetricHelper.class).toInstance(MetricHelperImpl.this);
            }
        });
    }
}
