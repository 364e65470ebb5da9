/*
 * Builds a Guice private module that creates one Quartz scheduler for a given binding annotation
 * and exposes, under that annotation, the scheduler, its shutdown hook, a job submitter, a job
 * pause helper and a queue load metric. The fluent setters collect the annotation, thread count
 * and wait-for-jobs flag. build() copies them into the module and then resets the builder so it
 * can be reused. Inside the module, a private provider creates the scheduler from generated Quartz
 * properties, removes it from Quartz's global repository, installs a type-based job factory and
 * attaches metrics, tracing and logging listeners. The public scheduler provider registers the
 * shutdown hook before it hands the scheduler out.
 */
package com.syrobex.core.scheduling.lib;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;
import static com.google.common.base.Strings.emptyToNull;
import static com.google.common.collect.Maps.transformValues;
import static java.lang.annotation.ElementType.FIELD;
import static java.lang.annotation.ElementType.METHOD;
import static java.lang.annotation.ElementType.PARAMETER;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.inject.BindingAnnotation;
import com.google.inject.Inject;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.PrivateModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.syrobex.core.eventrecording.lib.EmitterArgument;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.core.eventrecording.lib.EventTag;
import com.syrobex.core.eventrecording.lib.InfoGranularity;
import com.syrobex.common.eventrecording.lib.TraceableEntity;
import com.syrobex.common.utilities.lib.AtlasShutdownHook;
import com.syrobex.common.utilities.lib.AtlasShutdownHookHelper;
import com.syrobex.common.utilities.lib.MetricsHelper;
import com.syrobex.core.eventrecording.lib.InfrastructureDomain;
import com.syrobex.core.metrics.lib.InstantMetricProvider;

import java.lang.annotation.Annotation;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;
import java.lang.reflect.Array;
import java.time.Clock;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.ListenerManager;
import org.quartz.Matcher;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.impl.SchedulerRepository;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.EverythingMatcher;
import org.quartz.listeners.JobListenerSupport;
import org.quartz.listeners.SchedulerListenerSupport;
import org.quartz.listeners.TriggerListenerSupport;
import org.quartz.simpl.SimpleThreadPool;
import org.quartz.spi.JobFactory;

class SchedulerModuleBuilderImpl implements SchedulerModuleBuilder {

	/**
	 * These suffixes are appended to the annotation's name, so each listener name and shutdown
	 * thread name is tied to the scheduler built for that annotation.
	 */
	private static final String JOB_LISTENER_SUFFIX = "_JobEventLogger";
	private static final String TRACEABLE_ENTITY_LISTENER_SUFFIX = "_TraceableEntityListener";
	private static final String SHUTDOWN_HOOK_SUFFIX = "-SchedulerShutdown";

	/**
	 * Turns array values into lists so that a logged job data map shows the elements rather than
	 * the array's identity string. For example, an int[] {1, 2} becomes [1, 2], because Array.get
	 * boxes each element. Null and non-array values pass through unchanged.
	 */
	@SuppressWarnings("unchecked")
	private static final Function<Object, Object> ARRAY_TO_LIST = new Function<Object, Object>() {

		@Override
		public Object apply(Object input) {
			if (input == null) {
				return null;
			}
			if (!input.getClass().isArray()) {
				return input;
			}
			List<Object> result = Lists.newArrayList();
			for (int i = 0; i < Array.getLength(input); i++) {
				result.add(Array.get(input, i));
			}
			return result;
		}

	};

	/**
	 * Builder state that build() consumes and reset() restores to defaults; mThreadPoolClass is
	 * only ever set by reset(), to SimpleThreadPool.
	 */
	private Class<? extends Annotation> mAnnotation;
	private int mThreadCount;
	private boolean mWaitForJob;
	private String mThreadPoolClass;

	/**
	 * Logs scheduler errors, job additions and trigger scheduling. It keeps the scheduler so that
	 * it can look up the job behind a newly scheduled trigger.
	 */
	private static final class SchedulerEventLogger extends SchedulerListenerSupport {

		private final EventRecorder mEventRecorder;
		private final String mSchedulerName;
		private final Scheduler mScheduler;

		private SchedulerEventLogger(String schedulerName, Scheduler scheduler,
				EventRecorderFactory eventRecorderFactory) {
			mEventRecorder = eventRecorderFactory
					.newEventRecorder(getClass());
			// emptyToNull turns an empty name into null, so checkNotNull rejects both null and
			// empty names.
			mSchedulerName = checkNotNull(emptyToNull(schedulerName));
			mScheduler = checkNotNull(scheduler);
		}

		@Override
		public void schedulerError(String msg, SchedulerException cause) {
			mEventRecorder.warn(
					"a40b47ce-2909-4c0f-ae72-9e562892b15c",
					cause,
					"The following error was reported for scheduler {1}:\n" + msg,
					mEventRecorder.newArgument(InfrastructureDomain.scheduler,
							mSchedulerName));
			mEventRecorder.abandonTraceableEntity();
		}

		@Override
		public void jobAdded(JobDetail jobDetail) {
			// A job whose data map carries the SuppressJobSchedulingLogging flag set to true is
			// not logged when it is added.
			if (suppressJobSchedulingLogging(jobDetail.getJobDataMap())) {
				return;
			}
			mEventRecorder.tag(InfoGranularity.minutia).info(
					"54ccb8cd-296a-4e96-a0e8-b8c9801b2dda",
					"Added job of class {1} with key {2} to scheduler {3}. Job details are:\n{4}",
					mEventRecorder.newArgument(InfrastructureDomain.className,
							jobDetail.getJobClass()),
					mEventRecorder.newArgument(InfrastructureDomain.job,
							jobDetail.getKey()),
					mEventRecorder.newArgument(InfrastructureDomain.scheduler,
							mSchedulerName),
					mEventRecorder.newArgument("job detail", jobDetail));
		}

		@Override
		public void jobScheduled(Trigger trigger) {
			// The trigger's own data map is checked first and the job's map is checked after the
			// lookup, so the flag on either one suppresses the log.
			if (suppressJobSchedulingLogging(trigger.getJobDataMap())) {
				return;
			}
			JobDetail jobDetail;
			try {
				// If the lookup fails, a warning is logged with only the trigger's details and the
				// method returns without the info log.
				jobDetail = mScheduler.getJobDetail(trigger.getJobKey());
			} catch (SchedulerException e) {
				mEventRecorder.warn(
						"5ae7370d-4ae1-43ea-8898-5fe52e06fe1e",
						e,
						"Scheduled trigger for job key {1} on scheduler {2}. Trigger details are:\n{3}.\nUnable to retrieve job detail for this trigger",
						mEventRecorder.newArgument(InfrastructureDomain.job,
								trigger.getJobKey()),
						mEventRecorder.newArgument(
								InfrastructureDomain.scheduler, mSchedulerName),
						mEventRecorder.newArgument("trigger detail", trigger));
				return;
			}
			// If no job detail is found for the trigger's key, nothing is logged.
			if (jobDetail == null
					|| suppressJobSchedulingLogging(jobDetail.getJobDataMap())) {
				return;
			}
			mEventRecorder
					.tag(InfoGranularity.minutia)
					.info("15d33f08-c642-45cf-8ab6-84a0a3f260f7",
							"Scheduled trigger for job of class {1} with key {2} on scheduler {3}. Trigger details are:\n{4}",
							mEventRecorder.newArgument(
									InfrastructureDomain.className,
									jobDetail.getJobClass()),
							mEventRecorder.newArgument(
									InfrastructureDomain.job,
									trigger.getJobKey()),
							mEventRecorder.newArgument(
									InfrastructureDomain.scheduler,
									mSchedulerName),
							mEventRecorder.newArgument("trigger detail",
									trigger));
		}

		/**
		 * The key must be present and hold true. A missing key counts as false, and in that case
		 * getBooleanValue is never called.
		 */
		private boolean suppressJobSchedulingLogging(JobDataMap dataMap) {
			String key = CommonDataMapKeys.SuppressJobSchedulingLogging.getKey();
			return dataMap.containsKey(key) && dataMap.getBooleanValue(key);
		}

	}

	/**
	 * Logs each job before it runs, when it is vetoed and after it finishes. Failures are logged
	 * as warnings whatever the suppression flag says.
	 */
	private static final class JobEventLogger extends JobListenerSupport {

		private final Class<? extends Annotation> mAnnotation;
		private final EventRecorder mEventRecorder;
		private final String mSchedulerName;

		private JobEventLogger(Class<? extends Annotation> annotation,
				String schedulerName, EventRecorderFactory recorderFactory) {
			mEventRecorder = recorderFactory.newEventRecorder(getClass());
			mAnnotation = checkNotNull(annotation);
			mSchedulerName = checkNotNull(emptyToNull(schedulerName));
		}

		/**
		 * The name is derived from the annotation so that the listener is distinct for each
		 * scheduler.
		 */
		@Override
		public String getName() {
			return mAnnotation.getName() + JOB_LISTENER_SUFFIX;
		}

		@Override
		public void jobToBeExecuted(JobExecutionContext context) {
			JobDetail jobDetail = context.getJobDetail();
			// The merged map overlays the trigger's data map on the job detail's, so the
			// suppression flag can come from either one.
			JobDataMap dataMap = context.getMergedJobDataMap();
			if (suppressJobExecutionLogging(dataMap)) {
				return;
			}
			// transformValues gives a view in which array values appear as lists for the log
			// message.
			mEventRecorder
					.tag(InfoGranularity.minutia)
					.info("c9e99503-54a6-4dfa-b23a-61c70219f9d9",
							"Job of class {1} with key {2} will be executed by scheduler {3}. Job data map is:\n{4}",
							mEventRecorder.newArgument(
									InfrastructureDomain.className,
									jobDetail.getJobClass()),
							mEventRecorder.newArgument(
									InfrastructureDomain.job,
									jobDetail.getKey()),
							mEventRecorder.newArgument(
									InfrastructureDomain.scheduler,
									mSchedulerName),
							mEventRecorder.newArgument("job data map",
									transformValues(dataMap, ARRAY_TO_LIST)));
		}

		/**
		 * Vetoes are logged unconditionally, with no check of the suppression flag.
		 */
		@Override
		public void jobExecutionVetoed(JobExecutionContext context) {
			JobDetail jobDetail = context.getJobDetail();
			mEventRecorder
					.tag(InfoGranularity.minutia)
					.info("145a7e40-1556-4988-b3e5-275c89ff2d1a",
							"Job of class {1} with key {2} was vetoed by scheduler {3}",
							mEventRecorder.newArgument(
									InfrastructureDomain.className,
									jobDetail.getJobClass()),
							mEventRecorder.newArgument(
									InfrastructureDomain.job,
									jobDetail.getKey()),
							mEventRecorder.newArgument(
									InfrastructureDomain.scheduler,
									mSchedulerName));
		}

		@Override
		public final void jobWasExecuted(JobExecutionContext context,
				JobExecutionException jobException) {
			JobDetail jobDetail = context.getJobDetail();
			// The exception branch runs before the suppression check, so a failing job is always
			// reported with its run time in milliseconds.
			if (jobException != null) {
				mEventRecorder
						.warn("01c2c686-7294-4815-964c-4c3e0e581257",
								jobException,
								"Job of class {1} with key {2} has thrown an exception within scheduler {3}. Total execution was {4} millis",
								mEventRecorder.newArgument(
										InfrastructureDomain.className,
										jobDetail.getJobClass()),
								mEventRecorder.newArgument(
										InfrastructureDomain.job,
										jobDetail.getKey()),
								mEventRecorder.newArgument(
										InfrastructureDomain.scheduler,
										mSchedulerName),
								mEventRecorder
										.newArgument(
												InfrastructureDomain.duration,
												context.getJobRunTime(),
												TimeUnit.MILLISECONDS));
				return;
			}
			if (suppressJobExecutionLogging(context.getMergedJobDataMap())) {
				return;
			}
			mEventRecorder
					.tag(InfoGranularity.minutia)
					.info("f5393a9f-44b0-43f9-b408-153e4cf7d194",
							"Job of class {1} with key {2} has successfully completed within scheduler {3}. Total execution was {4} millis",
							mEventRecorder.newArgument(
									InfrastructureDomain.className,
									jobDetail.getJobClass()),
							mEventRecorder.newArgument(
									InfrastructureDomain.job,
									jobDetail.getKey()),
							mEventRecorder.newArgument(
									InfrastructureDomain.scheduler,
									mSchedulerName),
							mEventRecorder.newArgument(
									InfrastructureDomain.duration,
									context.getJobRunTime(),
									TimeUnit.MILLISECONDS));
		}

		private boolean suppressJobExecutionLogging(JobDataMap dataMap) {
			String key = CommonDataMapKeys.SuppressJobExecutionLogging.getKey();
			return dataMap.containsKey(key) && dataMap.getBooleanValue(key);
		}

	}

	/**
	 * Adapts a SchedulerCloser to the shutdown-hook interface. The thread name must be non-null
	 * and non-empty.
	 */
	private static final class SchedulerShutdownHook implements
			AtlasShutdownHook {

		private final String mThreadName;
		private final SchedulerCloser mCloser;

		private SchedulerShutdownHook(String threadName, SchedulerCloser closer) {
			mThreadName = checkNotNull(emptyToNull(threadName));
			mCloser = checkNotNull(closer);
		}

		@Override
		public void execute() {
			mCloser.close();
		}

		@Override
		public String getThreadName() {
			return mThreadName;
		}

	}

	/**
	 * Services the traceable entity stored on the firing trigger for the duration of the job, and
	 * abandons it when the trigger completes.
	 */
	private static final class TraceableEntityListener extends
			TriggerListenerSupport {

		private final Class<? extends Annotation> mAnnotation;
		private final EventRecorder mEventRecorder;

		private TraceableEntityListener(
				Class<? extends Annotation> annotation,
				EventRecorderFactory recorderFactory) {
			mAnnotation = checkNotNull(annotation);
			mEventRecorder = recorderFactory.newEventRecorder(getClass());
		}

		@Override
		public String getName() {
			return mAnnotation.getName() + TRACEABLE_ENTITY_LISTENER_SUFFIX;
		}

		@Override
		public void triggerFired(Trigger trigger, JobExecutionContext context) {
			// When the trigger carries no entity, nothing is serviced, but triggerComplete still
			// abandons unconditionally.
			TraceableEntity traceableEntity = getTraceableEntity(context);
			if (traceableEntity != null) {
				mEventRecorder.serviceTraceableEntity(traceableEntity);
			}
		}

		@Override
		public void triggerComplete(Trigger trigger,
				JobExecutionContext context,
				Trigger.CompletedExecutionInstruction triggerInstructionCode) {
			mEventRecorder.abandonTraceableEntity();
		}

		private TraceableEntity getTraceableEntity(JobExecutionContext context) {
			// Using JobDataMap get instead of typed getter to allow for null.
			return (TraceableEntity) context.getTrigger().getJobDataMap()
					.get(CommonDataMapKeys.TraceableEntity.getKey());
		}

	}

	/**
	 * reset() sets the defaults: no annotation, one thread, no waiting for jobs, and the
	 * SimpleThreadPool class.
	 */
	@Inject
	SchedulerModuleBuilderImpl() {
		reset();
	}

	@Override
	public SchedulerModuleBuilder annotatedWith(
			Class<? extends Annotation> annotation) {
		mAnnotation = checkNotNull(annotation);
		return this;
	}

	@Override
	public SchedulerModuleBuilder withMaxThreads(int threadCount) {
		// A zero or negative count throws IllegalArgumentException.
		checkArgument(threadCount > 0);
		mThreadCount = threadCount;
		return this;
	}

	@Override
	public SchedulerModuleBuilder waitForJobs() {
		mWaitForJob = true;
		return this;
	}

	/**
	 * The worker count goes through withMaxThreads, so the positivity check applies. Unlike
	 * waitForJobs(), this method can also set the wait flag back to false.
	 */
	@Override
	public SchedulerModuleBuilder withConfig(CoreSchedulingStructures.SchedulerConfig config) {
		withMaxThreads(config.getNumWorkers());
		mWaitForJob = config.getWaitForJobs();
		return this;
	}

	/**
	 * The finally block resets the builder even when tryBuild throws, so settings never carry over
	 * into the next build.
	 */
	@Override
	public Module build() {
		try {
			return tryBuild();
		} finally {
			reset();
		}
	}

	private void reset() {
		mAnnotation = null;
		mThreadCount = 1;
		mWaitForJob = false;
		mThreadPoolClass = SimpleThreadPool.class.getName();
	}

	/**
	 * Binding annotation that keeps the raw scheduler private to the module. Outside code reaches
	 * the scheduler only through getScheduler, which registers the shutdown hook first.
	 */
	@SuppressWarnings("javadoc")
	@Target({FIELD, PARAMETER, METHOD})
	@Retention(RUNTIME)
	@BindingAnnotation
	private @interface InternalScheduler {}

	/**
	 * The fields are copied into final locals because the anonymous module reads them later, after
	 * build() has already reset the builder's fields.
	 */
	public Module tryBuild() {
		final Class<? extends Annotation> annotation = mAnnotation;
		final int threadCount = mThreadCount;
		final boolean waitForJob = mWaitForJob;
		final String threadPoolClass = mThreadPoolClass;
		return new PrivateModule() {

			@Override
			protected void configure() {
				// The annotated key is linked to the unannotated Scheduler key, which getScheduler
				// provides inside the private module. Only the annotated key is exposed.
				bind(Scheduler.class).annotatedWith(annotation).to(
						Scheduler.class);
				expose(Scheduler.class).annotatedWith(annotation);

				// This is linked the same way to the unannotated hook, which getShutdownHook
				// provides.
				bind(AtlasShutdownHook.class).annotatedWith(annotation).to(
						AtlasShutdownHook.class);
				expose(AtlasShutdownHook.class).annotatedWith(annotation);

				bind(JobSubmitter.class).annotatedWith(annotation).to(
						JobSubmitterImpl.class);
				expose(JobSubmitter.class).annotatedWith(annotation);

				bind(JobPauseHelper.class).annotatedWith(annotation).to(
						JobPauseHelperImpl.class);
				expose(JobPauseHelper.class).annotatedWith(annotation);

				// This binding is not exposed, so each scheduler module keeps its own singleton
				// notifier.
				bind(JobFutureNotifier.class).to(JobFutureNotifierImpl.class)
						.in(Singleton.class);

				// The anonymous subclass captures the generic type InstantMetricProvider<Long> for
				// binding.
				TypeLiteral<InstantMetricProvider<Long>> instantLoadCalculatorLong = new TypeLiteral<InstantMetricProvider<Long>>() {
					// Empty.
				};
				bind(instantLoadCalculatorLong).annotatedWith(annotation).to(
						QueueInstantLoadCalculator.class);
				expose(Key.get(instantLoadCalculatorLong, annotation));
			}

			// Singleton within this private module, so each built module creates exactly one
			// Quartz scheduler.
			@Provides
			@Singleton
			@InternalScheduler
			Scheduler newScheduler(
					@JobFactoryRegistry ConcurrentMap<Key<? extends Job>, JobFactory> factories,
					MetricsHelper helper, Clock clock,
					EventRecorderFactory recorderFactory)
					throws SchedulerException {
				Properties properties = buildProperties();
				Scheduler scheduler = new StdSchedulerFactory(properties).getScheduler();
				// The name comes from the instanceName property, which buildProperties sets to the
				// annotation's fully qualified name.
				String schedulerName = scheduler.getSchedulerName();
				// Quartz automatically registers each newly created scheduler
				// in its repository, where it can only be found by name.
				// Remove it again and make sure it is no longer registered.
				checkState(SchedulerRepository.getInstance().remove(
						schedulerName),
						"Newly created scheduler '%s' should have been removed",
						schedulerName);
				// This confirms the removal, so the scheduler can be found only through this
				// module's bindings.
				checkState(SchedulerRepository.getInstance().lookup(
						schedulerName) == null,
						"Schedulers should not be registered with quartz but '%s' was found",
						schedulerName);
				// Job creation is delegated to the factory registered for each job's Guice key.
				scheduler.setJobFactory(new TypeBasedJobFactory(factories));
				ListenerManager listenerManager = scheduler
						.getListenerManager();
				// A single metrics listener receives every trigger, job and scheduler event.
				MetricsSchedulerListener metricsListener = new MetricsSchedulerListener(
						scheduler, helper, clock);
				listenerManager.addTriggerListener(metricsListener,
						EverythingMatcher.allTriggers());
				listenerManager.addJobListener(metricsListener,
						EverythingMatcher.allJobs());
				listenerManager.addSchedulerListener(metricsListener);
				// The tracing and logging listeners also match all triggers and all jobs.
				listenerManager.addTriggerListener(
						new TraceableEntityListener(annotation,
								recorderFactory), EverythingMatcher
								.allTriggers());
				listenerManager.addJobListener(
						new JobEventLogger(annotation, schedulerName,
								recorderFactory), EverythingMatcher.allJobs());
				listenerManager.addSchedulerListener(new SchedulerEventLogger(
						schedulerName, scheduler, recorderFactory));
				return scheduler;
			}

			// Singleton, so the shutdown hook is registered only once per scheduler.
			@Provides
			@Singleton
			Scheduler getScheduler(
					@InternalScheduler Scheduler implementation,
					AtlasShutdownHook sh, AtlasShutdownHookHelper helper) {
				helper.register(sh);
				return implementation;
			}

			// This provider is unscoped, so each injection of the exposed hook builds a new closer
			// and hook around the same scheduler.
			@Provides
			AtlasShutdownHook getShutdownHook(
					@InternalScheduler Scheduler implementation,
					SchedulerCloserFactory closerFactory) {
				SchedulerCloser closer = closerFactory.newCloser(
						implementation, waitForJob);
				// For example, an annotation named Primary gives the thread name
				// "Primary-SchedulerShutdown".
				String threadName = annotation.getSimpleName()
						+ SHUTDOWN_HOOK_SUFFIX;
				return new SchedulerShutdownHook(threadName, closer);
			}

			// Builds the Quartz configuration from the captured values. For example,
			// withMaxThreads(4) gives threadCount "4" with the SimpleThreadPool class.
			private Properties buildProperties() {
				Properties properties = new Properties();
				properties.setProperty(
						"org.quartz.scheduler.instanceName", annotation.getName());
				// This turns off Quartz's online update check.
				properties.setProperty(
						"org.quartz.scheduler.skipUpdateCheck",
						String.valueOf(Boolean.TRUE));
				properties.setProperty(
						"org.quartz.threadPool.class", threadPoolClass);
				properties.setProperty(
						"org.quartz.threadPool.threadCount",
						String.valueOf(threadCount));
				/* Makes Quartz interrupt running jobs on shutdown */
				properties.setProperty(
						"org.quartz.scheduler.interruptJobsOnShutdown",
						String.valueOf(Boolean.TRUE));
				/* Also interrupts running jobs on a shutdown that waits for them */
				properties
						.setProperty(
								"org.quartz.scheduler.interruptJobsOnShutdownWithWait",
								String.valueOf(Boolean.TRUE));
				/* Uses a job store that reports metrics */
				properties
						.setProperty(
								"org.quartz.jobStore.class",
								MetricsSchedulerListener.MetricsRamJobStore.class
										.getName());
				return properties;
			}
		};
	}

}
