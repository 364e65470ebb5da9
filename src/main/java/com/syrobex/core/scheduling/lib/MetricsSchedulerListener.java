/*
 * Records Prometheus metrics for a Quartz scheduler. The outer class receives scheduler, trigger
 * and job listener callbacks and turns each one into counter increments, summed wait times, error
 * counts and a run-duration histogram. The nested RAM job store counts triggers as they are
 * stored, replaced and removed. Labels are built for each event from the scheduler name and the
 * simple name of the job class; when a job's data map holds database entries read through
 * CommonDataMapKeys, database labels are added. All metrics are static and registered with the
 * default registry when the class loads, so every instance writes to the same series.
 */
package com.syrobex.core.scheduling.lib;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.syrobex.common.utilities.lib.MetricsHelper;

import io.prometheus.client.Counter;
import io.prometheus.client.Gauge;
import io.prometheus.client.Histogram;

import java.time.Clock;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.function.Supplier;

import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.JobListener;
import org.quartz.JobPersistenceException;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerListener;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.quartz.TriggerListener;
import org.quartz.simpl.RAMJobStore;
import org.quartz.spi.OperableTrigger;

/**
 * Implements all three Quartz listener interfaces so one instance can be registered as scheduler,
 * trigger and job listener. Besides the constructor's gauge update, its only state is the
 * scheduler, helper and clock given at construction, which label building reads on each callback.
 */
public class MetricsSchedulerListener implements SchedulerListener, TriggerListener, JobListener {
  /**
   * RAMJobStore subclass that counts triggers per scheduler name and job class. Each override does
   * its counting and the superclass call inside one block synchronized on the store's lock. That
   * way the trigger looked up for the removal count is the same one the superclass then replaces
   * or removes.
   */
  public static final class MetricsRamJobStore extends RAMJobStore {
    /**
     * Label value used for the scheduler name until setInstanceName stores a real one.
     */
    private static final String UNKOWN_SCHEDULER = "unkown";

    private static final Counter TOTAL_TRIGGERS_STORED = Counter.build()
       .name("ims_atlas_scheduler_triggers_stored_total")
       .help("total number of triggers that have been store in this scheduler")
       .labelNames("scheduler_name", "job_class")
       .register();

    private static final Counter TOTAL_TRIGGERS_REMOVED = Counter.build()
        .name("ims_atlas_scheduler_triggers_removed_total")
        .help("total number of triggers that have been removed from this scheduler")
        .labelNames("scheduler_name", "job_class")
        .register();

    /**
     * The database counters change only when the merged job and trigger data map marks the job as
     * a database job. Their job_class label is then the class of the database job instance, not
     * the Quartz job class.
     */
    private static final Counter TOTAL_DB_TRIGGERS_STORED = Counter.build()
        .name("ims_atlas_scheduler_db_triggers_stored_total")
        .help("total number of triggers related to database jobs that have been store in this scheduler")
        .labelNames("scheduler_name", "job_class")
        .register();

    private static final Counter TOTAL_DB_TRIGGERS_REMOVED = Counter.build()
        .name("ims_atlas_scheduler_db_triggers_removed_total")
        .help("total number of triggers related to database jobs that have been removed from this scheduler")
        .labelNames("scheduler_name", "job_class")
        .register();

    /**
     * Starts as the placeholder and can move off it only once, through the compare-and-set in
     * setInstanceName.
     */
    private final AtomicReference<String> mScheduler = new AtomicReference<>(UNKOWN_SCHEDULER);

    /**
     * Setter for the scheduler name used as the scheduler_name label by this store's counters.
     */
    public void setInstanceName(final String schedulerName) {
      // A null or empty argument fails here with NullPointerException. The name is cut to its
      // trailing part by simpleName, so "a.b.Main" becomes "Main" and "Outer$Inner" becomes
      // "Inner".
      final String name = simpleName(Preconditions.checkNotNull(Strings.emptyToNull(schedulerName)));
      // The compare-and-set succeeds only while the placeholder is still held. A later call passes
      // only if it reduces to the same name; any other name throws IllegalStateException. The
      // message shows the raw argument, not the reduced name.
      Preconditions.checkState(mScheduler.compareAndSet(UNKOWN_SCHEDULER, name) || schedulerName().equals(name),
          "Scheduler name cannot be changed to '%s' since it is already set to '%s'", schedulerName, schedulerName());
    }

    @Override
    public void storeTrigger(final OperableTrigger newTrigger, final boolean replaceExisting)
        throws JobPersistenceException {
      synchronized (lock) {
        // With replaceExisting, a trigger under the same key is still in the store at this point,
        // so it is counted as removed before the superclass overwrites it.
        if (replaceExisting) {
          incrementRemovedTriggersIfPresent(newTrigger.getKey());
        }
        // The stored count is raised only after this call returns, so a store that throws is not
        // counted as stored.
        super.storeTrigger(newTrigger, replaceExisting);
        // Looks up the trigger's job in this store; a null result yields the "unknown" job_class
        // label.
        final JobDetail newDetail = jobDetail(newTrigger);
        final String[] jobLabels = { schedulerName(), jobClass(newDetail) };
        TOTAL_TRIGGERS_STORED.labels(jobLabels).inc();
        // ensures the matching removal series exists before any removal happens
        TOTAL_TRIGGERS_REMOVED.labels(jobLabels).inc(0);

        // The trigger's entries are put last, so they override job entries with the same key when
        // deciding whether this is a database job.
        final JobDataMap newDataMap = mergeDataMaps(newDetail, newTrigger);
        if (isDbJob(newDataMap)) {
          final String[] dbJobLabels = { schedulerName(), dbJobClass(newDataMap) };
          TOTAL_DB_TRIGGERS_STORED.labels(dbJobLabels).inc();
          // Same zero increment for the database series, so stored and removed database series
          // appear together.
          TOTAL_DB_TRIGGERS_REMOVED.labels(dbJobLabels).inc(0);
        }
      }
    }

    @Override
    public boolean removeTrigger(final TriggerKey triggerKey) {
      final boolean removeTrigger;
      synchronized (lock) {
        // Counting must happen before the superclass removes the trigger, because the count needs
        // the trigger, and its job, still present. The superclass result is returned unchanged.
        incrementRemovedTriggersIfPresent(triggerKey);
        removeTrigger = super.removeTrigger(triggerKey);
      }
      return removeTrigger;
    }

    @Override
    public boolean replaceTrigger(final TriggerKey triggerKey, final OperableTrigger newTrigger)
        throws JobPersistenceException {
      final boolean replaceTrigger;
      synchronized (lock) {
        // The trigger being replaced is counted as removed while it can still be retrieved. The
        // new trigger is not counted as stored by this method.
        incrementRemovedTriggersIfPresent(triggerKey);
        replaceTrigger = super.replaceTrigger(triggerKey, newTrigger);
      }
      return replaceTrigger;
    }

    private String schedulerName() {
      return mScheduler.get();
    }

    /**
     * Returns null for a null trigger; otherwise returns the store's job for the trigger's job
     * key, which is null when no such job is stored.
     */
    private JobDetail jobDetail(final Trigger trigger) {
      if (trigger == null) {
        return null;
      } else {
        return retrieveJob(trigger.getJobKey());
      }
    }

    /**
     * Builds a new map so neither source map is changed; either argument may be null, and with
     * both null the result is empty.
     */
    private static JobDataMap mergeDataMaps(final JobDetail jobDetail, final Trigger trigger) {
      final JobDataMap merge = new JobDataMap();
      if (jobDetail != null) {
        merge.putAll(jobDetail.getJobDataMap());
      }
      if (trigger != null) {
        merge.putAll(trigger.getJobDataMap());
      }
      return merge;
    }

    /**
     * A key with no stored trigger counts nothing, so removing or replacing an absent key leaves
     * the removed counters as they are.
     */
    private void incrementRemovedTriggersIfPresent(final TriggerKey key) {
      final OperableTrigger trigger = retrieveTrigger(key);
      if (trigger == null) {
        return;
      }

      final JobDetail jobDetail = jobDetail(trigger);
      TOTAL_TRIGGERS_REMOVED.labels(schedulerName(), jobClass(jobDetail)).inc();

      final JobDataMap dataMap = mergeDataMaps(jobDetail, trigger);
      if (isDbJob(dataMap)) {
        TOTAL_DB_TRIGGERS_REMOVED.labels(schedulerName(), dbJobClass(dataMap)).inc();
      }
    }

    /**
     * Keeps the part after the last '$', otherwise the part after the last '.'. A separator at
     * index 0 or at the last position is ignored: ".x" and "Outer$" come back unchanged, while
     * "a.b$C" gives "C". Null or empty input is returned as is.
     */
    private static String simpleName(final String fullName) {
      if (Strings.isNullOrEmpty(fullName)) {
        return fullName;
      }
      int dollar = fullName.lastIndexOf('$');
      if (dollar > 0 && dollar < fullName.length() - 1) {
        return fullName.substring(dollar + 1);
      }
      int lastDot = fullName.lastIndexOf('.');
      if (lastDot > 0 && lastDot < fullName.length() - 1) {
        return fullName.substring(lastDot + 1);
      }
      return fullName;
    }
  }

  /**
   * Set once in the constructor from the scheduler's thread pool size; no code here updates it
   * later.
   */
  private static final Gauge SCHEDULER_THREAD_POOL_SIZE = Gauge.build()
      .name("ims_atlas_scheduler_num_workers")
      .help("current number of workers the scheduler can use")
      .labelNames("scheduler_name")
      .register();

  /**
   * Every callback that records metrics increments this counter once, labelled with its event
   * name.
   */
  private static final Counter TOTAL_SCHEDULER_EVENTS = Counter.build()
      .name("ims_atlas_scheduler_events_total")
      .help("all direct scheduler interactions without any job or trigger details")
      .labelNames("scheduler_name", "event_class")
      .register();

  /**
   * exception_class is the underlying exception of the SchedulerException when one exists,
   * otherwise the SchedulerException itself.
   */
  private static final Counter TOTAL_SCHEDULER_ERRORS = Counter.build()
      .name("ims_atlas_scheduler_errors_total")
      .help("all error reported directly by the scheduler without any job or trigger details")
      .labelNames("scheduler_name", "exception_class")
      .register();

  private static final Counter TOTAL_SCHEDULER_JOB_EVENTS = Counter.build()
      .name("ims_atlas_scheduler_job_events_total")
      .help("all scheduler job events")
      .labelNames("scheduler_name", "event_class", "job_class")
      .register();

  /**
   * Sums only positive delays between scheduled and actual fire time, in milliseconds, for each
   * job class.
   */
  private static final Counter TOTAL_SCHEDULER_JOB_WAIT_TIME_MILLIS = Counter.build()
      .name("ims_atlas_scheduler_job_wait_time_ms_total")
      .help("millis between the job scheduled and acutal fire time")
      .labelNames("scheduler_name", "job_class")
      .register();

  /**
   * Incremented only when jobWasExecuted receives an exception. The outcome is then
   * handled_failure or unhandled_failure as chosen by classifyExecutionException.
   */
  private static final Counter TOTAL_SCHEDULER_JOB_ERRORS = Counter.build()
      .name("ims_atlas_scheduler_job_errors_total")
      .help("all handled and unhandled job execution errors")
      .labelNames("scheduler_name", "job_class", "outcome", "exception_class")
      .register();

  private static final Counter TOTAL_SCHEDULER_DB_JOB_EVENTS = Counter.build()
      .name("ims_atlas_scheduler_db_job_events_total")
      .help("all scheduler database job events")
      .labelNames("scheduler_name", "event_class", "job_class", "dbms_id", "db_class")
      .register();

  private static final Counter TOTAL_SCHEDULER_DB_JOB_WAIT_TIME_MILLIS = Counter.build()
      .name("ims_atlas_scheduler_db_job_wait_time_ms_total")
      .help("millis between the database job scheduled and acutal fire time")
      .labelNames("scheduler_name", "job_class", "dbms_id", "db_class")
      .register();

  private static final Counter TOTAL_SCHEDULER_DB_JOB_ERRORS = Counter.build()
      .name("ims_atlas_scheduler_db_job_errors_total")
      .help("all handled and unhandled database job execution errors")
      .labelNames("scheduler_name", "job_class", "dbms_id", "db_class", "outcome", "exception_class")
      .register();

  /**
   * One increment per database API class listed in the data map, for each job event recorded by
   * incJobCounters.
   */
  private static final Counter TOTAL_SCHEDULER_DB_APIS = Counter.build()
      .name("ims_atlas_scheduler_db_api_events_total")
      .help("all database API events")
      .labelNames("scheduler_name", "event_class", "job_class", "dbms_id", "db_class", "db_api")
      .register();

  /**
   * Bucket bounds are in seconds. The job_class label prefers the database job class and falls
   * back to the Quartz job class.
   */
  private static final Histogram JOBS_COMPLETED_DURATION_SECONDS = Histogram.build()
      .name("ims_atlas_scheduler_job_duration_seconds")
      .help("duration in seconds of jobs that have run to completion successfully or that terminated "
          + "due to a handled or unhandled exception")
      .labelNames("scheduler_name", "job_class", "outcome")
      .buckets(0.1, 0.5, 1.0, 5.0, 15.0, 60.0, 300.0, 600.0)
      .register();

  private static final String UNKNOWN = "unknown";

  /**
   * Outcome label values, chosen by classifyExecutionException for the given exception.
   */
  private static final String OUTCOME_SUCCESS = "success";
  private static final String OUTCOME_HANDLED_FAILURE = "handled_failure";
  private static final String OUTCOME_UNHANDLED_FAILURE = "unhandled_failure";

  private static final String LABEL_JOB_SCHEDULED = "job_scheduled";
  private static final String LABEL_JOB_UNSCHEDULED = "job_unscheduled";
  private static final String LABEL_TRIGGER_FINALIZED = "trigger_finalized";
  private static final String LABEL_TRIGGER_PAUSED = "trigger_paused";
  private static final String LABEL_TRIGGERS_PAUSED = "triggers_paused";
  private static final String LABEL_TRIGGER_RESUMED = "trigger_resumed";
  private static final String LABEL_TRIGGERS_RESUMED = "triggers_resumed";
  private static final String LABEL_JOB_ADDED = "job_added";
  private static final String LABEL_JOB_DELETED = "job_deleted";
  private static final String LABEL_JOB_PAUSED = "job_paused";
  private static final String LABEL_JOBS_PAUSED = "jobs_paused";
  private static final String LABEL_JOB_RESUMED = "job_resumed";
  private static final String LABEL_JOBS_RESUMED = "jobs_resumed";
  private static final String LABEL_SCHEDULER_ERROR = "scheduler_error";
  private static final String LABEL_IN_STANDBY = "in_standby_mode";
  private static final String LABEL_SCHEDULER_STARTED = "scheduler_started";
  private static final String LABEL_SCHEDULER_SHUT_DOWN = "scheduler_shut_down";
  private static final String LABEL_SCHEDULER_SHUTTING_DOWN = "scheduler_shutting_down";
  private static final String LABEL_SCHEDULER_DATA_CLEARED = "scheduler_data_cleared";
  private static final String LABEL_JOB_TO_BE_EXECUTED = "job_to_be_executed";
  private static final String LABEL_JOB_EXECUTION_VETOED = "job_execution_vetoed";
  private static final String LABEL_JOB_WAS_EXECUTED = "job_was_executed";
  private static final String LABEL_TRIGGER_FIRED = "trigger_fired";
  private static final String LABEL_TRIGGER_MISFIRED = "trigger_misfired";
  private static final String LABEL_TRIGGER_COMPLETE = "trigger_complete";

  private final Scheduler mScheduler;
  private final MetricsHelper mHelper;
  private final Clock mClock;

  /**
   * All three arguments must be non-null. The field assignments must come before the gauge update,
   * because schedulerName() reads mScheduler and mHelper.
   */
  MetricsSchedulerListener(final Scheduler scheduler, final MetricsHelper helper,
      final Clock clock) {
    mScheduler = Preconditions.checkNotNull(scheduler);
    mHelper = Preconditions.checkNotNull(helper);
    mClock = Preconditions.checkNotNull(clock);
    // Records the pool size as soon as the listener exists; if the metadata cannot be read, 0 is
    // recorded.
    SCHEDULER_THREAD_POOL_SIZE.labels(schedulerName()).set(getPoolSize(scheduler));
  }

  /**
   * Returns 0 instead of failing when the scheduler's metadata cannot be read.
   */
  private static int getPoolSize(final Scheduler scheduler) {
    try {
      return scheduler.getMetaData().getThreadPoolSize();
    } catch (final SchedulerException ignore) {
      return 0;
    }
  }

  @Override
  public void jobScheduled(final Trigger trigger) {
    TOTAL_SCHEDULER_EVENTS.labels(baseLabels(LABEL_JOB_SCHEDULED)).inc();
  }

  @Override
  public void jobUnscheduled(final TriggerKey triggerKey) {
    TOTAL_SCHEDULER_EVENTS.labels(baseLabels(LABEL_JOB_UNSCHEDULED)).inc();
  }

  @Override
  public void triggerFinalized(final Trigger trigger) {
    TOTAL_SCHEDULER_EVENTS.labels(baseLabels(LABEL_TRIGGER_FINALIZED)).inc();
  }

  @Override
  public void triggerPaused(final TriggerKey triggerKey) {
    TOTAL_SCHEDULER_EVENTS.labels(baseLabels(LABEL_TRIGGER_PAUSED)).inc();
  }

  @Override
  public void triggersPaused(final String triggerGroup) {
    TOTAL_SCHEDULER_EVENTS.labels(baseLabels(LABEL_TRIGGERS_PAUSED)).inc();
  }

  @Override
  public void triggerResumed(final TriggerKey triggerKey) {
    TOTAL_SCHEDULER_EVENTS.labels(baseLabels(LABEL_TRIGGER_RESUMED)).inc();
  }

  @Override
  public void triggersResumed(final String triggerGroup) {
    TOTAL_SCHEDULER_EVENTS.labels(baseLabels(LABEL_TRIGGERS_RESUMED)).inc();
  }

  @Override
  public void jobAdded(final JobDetail jobDetail) {
    TOTAL_SCHEDULER_EVENTS.labels(baseLabels(LABEL_JOB_ADDED)).inc();
    incJobCounters(LABEL_JOB_ADDED, jobDetail);
  }

  @Override
  public void jobDeleted(final JobKey jobKey) {
    TOTAL_SCHEDULER_EVENTS.labels(baseLabels(LABEL_JOB_DELETED)).inc();
    // Only a key is given, so the job detail is fetched from the scheduler. If that fails or finds
    // nothing, only the scheduler event counter rises.
    getJobDetail(jobKey).ifPresent(j -> incJobCounters(LABEL_JOB_DELETED, j));
  }

  @Override
  public void jobPaused(final JobKey jobKey) {
    TOTAL_SCHEDULER_EVENTS.labels(baseLabels(LABEL_JOB_PAUSED)).inc();
    getJobDetail(jobKey).ifPresent(j -> incJobCounters(LABEL_JOB_PAUSED, j));
  }

  @Override
  public void jobsPaused(final String jobGroup) {
    // Group-level events carry no job detail, so only the scheduler event counter is incremented.
    TOTAL_SCHEDULER_EVENTS.labels(baseLabels(LABEL_JOBS_PAUSED)).inc();
  }

  @Override
  public void jobResumed(final JobKey jobKey) {
    TOTAL_SCHEDULER_EVENTS.labels(baseLabels(LABEL_JOB_RESUMED)).inc();
    getJobDetail(jobKey).ifPresent(j -> incJobCounters(LABEL_JOB_RESUMED, j));
  }

  @Override
  public void jobsResumed(final String jobGroup) {
    TOTAL_SCHEDULER_EVENTS.labels(baseLabels(LABEL_JOBS_RESUMED)).inc();
  }

  @Override
  public void schedulerError(final String msg, final SchedulerException cause) {
    TOTAL_SCHEDULER_EVENTS.labels(baseLabels(LABEL_SCHEDULER_ERROR)).inc();
    // Also counts the error by exception class, in addition to the generic event count above.
    TOTAL_SCHEDULER_ERRORS.labels(exceptionLabels(cause)).inc();
  }

  @Override
  public void schedulerInStandbyMode() {
    TOTAL_SCHEDULER_EVENTS.labels(baseLabels(LABEL_IN_STANDBY)).inc();
  }

  @Override
  public void schedulerStarted() {
    TOTAL_SCHEDULER_EVENTS.labels(baseLabels(LABEL_SCHEDULER_STARTED)).inc();
  }

  @Override
  public void schedulerShutdown() {
    TOTAL_SCHEDULER_EVENTS.labels(baseLabels(LABEL_SCHEDULER_SHUT_DOWN)).inc();
  }

  @Override
  public void schedulerShuttingdown() {
    TOTAL_SCHEDULER_EVENTS.labels(baseLabels(LABEL_SCHEDULER_SHUTTING_DOWN)).inc();
  }

  @Override
  public void schedulingDataCleared() {
    TOTAL_SCHEDULER_EVENTS.labels(baseLabels(LABEL_SCHEDULER_DATA_CLEARED)).inc();
  }

  @Override
  public void jobToBeExecuted(final JobExecutionContext context) {
    TOTAL_SCHEDULER_EVENTS.labels(baseLabels(LABEL_JOB_TO_BE_EXECUTED)).inc();
    // Uses the context's merged data map, so database entries set on the trigger as well as on the
    // job are seen.
    incJobCounters(LABEL_JOB_TO_BE_EXECUTED, context);
    incJobWaitTime(context);
  }

  @Override
  public void jobExecutionVetoed(final JobExecutionContext context) {
    TOTAL_SCHEDULER_EVENTS.labels(baseLabels(LABEL_JOB_EXECUTION_VETOED)).inc();
    incJobCounters(LABEL_JOB_EXECUTION_VETOED, context);
  }

  @Override
  public void jobWasExecuted(final JobExecutionContext context, final JobExecutionException jobException) {
    TOTAL_SCHEDULER_EVENTS.labels(baseLabels(LABEL_JOB_WAS_EXECUTED)).inc();
    incJobCounters(LABEL_JOB_WAS_EXECUTED, context);
    // Errors and duration both read the same exception; a null exception counts no error but is
    // still observed as a success duration.
    incJobErrors(context, jobException);
    observeJobDurations(context, jobException);
  }

  @Override
  public String getName() {
    // Returns the simple name of the runtime class, so a subclass instance reports its own class
    // name.
    return classSimpleName(this);
  }

  @Override
  public void triggerFired(final Trigger trigger, final JobExecutionContext context) {
    TOTAL_SCHEDULER_EVENTS.labels(baseLabels(LABEL_TRIGGER_FIRED)).inc();
    incJobCounters(LABEL_TRIGGER_FIRED, context);
  }

  @Override
  public boolean vetoJobExecution(final Trigger trigger, final JobExecutionContext context) {
    // Always false, so this listener never blocks a job from running.
    return false;
  }

  @Override
  public void triggerMisfired(final Trigger trigger) {
    TOTAL_SCHEDULER_EVENTS.labels(baseLabels(LABEL_TRIGGER_MISFIRED)).inc();
  }

  @Override
  public void triggerComplete(final Trigger trigger, final JobExecutionContext context,
      final Trigger.CompletedExecutionInstruction triggerInstructionCode) {
    TOTAL_SCHEDULER_EVENTS.labels(baseLabels(LABEL_TRIGGER_COMPLETE)).inc();
    incJobCounters(LABEL_TRIGGER_COMPLETE, context);
  }

  private void incJobCounters(final String eventClass, final JobDetail jobDetail) {
    // Events with only a JobDetail use the job's own data map, so trigger data is not seen here.
    incJobCounters(eventClass, jobDetail, jobDetail.getJobDataMap());
  }

  private void incJobCounters(final String eventClass, final JobExecutionContext context) {
    incJobCounters(eventClass, context.getJobDetail(), context.getMergedJobDataMap());
  }

  /**
   * Always counts the job event. It adds a database event when the data map marks a database job,
   * and one API event for each listed database API class. The API events are built even when the
   * job is not a database job.
   */
  private void incJobCounters(final String eventClass, final JobDetail jobDetail, final JobDataMap dataMap) {
    TOTAL_SCHEDULER_JOB_EVENTS.labels(jobLabels(eventClass, jobDetail)).inc();

    final Optional<String[]> dbJobLabels = dbJobLabels(eventClass, dataMap);
    dbJobLabels.ifPresent(l -> TOTAL_SCHEDULER_DB_JOB_EVENTS.labels(l).inc());

    // An empty list means no API classes are listed, so there is nothing more to count.
    final List<String> dbApis = dbApiLabelList(dataMap);
    if (dbApis.isEmpty()) {
      return;
    }

    // For example, a data map listing two API classes gives two increments that differ only in the
    // db_api label.
    dbApis.forEach(l -> {
      final String[] dbApiLabels = dbApiLabels(dbJobLabels, eventClass, l);
      TOTAL_SCHEDULER_DB_APIS.labels(dbApiLabels).inc();
    });
  }

  /**
   * Wait is the clock time minus the scheduled fire time. For example, a job scheduled at 10000 ms
   * and started when the clock reads 10250 ms adds 250 to both wait counters.
   */
  private void incJobWaitTime(final JobExecutionContext context) {
    final long now = mClock.millis();
    final long waitMs = now - context.getScheduledFireTime().getTime();

    // A zero or negative wait, such as when the clock reads earlier than the scheduled time, adds
    // nothing; this also keeps inc from receiving a negative amount.
    if (waitMs <= 0) {
      return;
    }

    TOTAL_SCHEDULER_JOB_WAIT_TIME_MILLIS.labels(jobWaitTimeLabels(context.getJobDetail())).inc(waitMs);
    dbJobWaitTimeLabels(context.getMergedJobDataMap())
        .ifPresent(l -> TOTAL_SCHEDULER_DB_JOB_WAIT_TIME_MILLIS.labels(l).inc(waitMs));
  }

  /**
   * A null exception means the job succeeded, so no error counters change.
   */
  private void incJobErrors(final JobExecutionContext context, final JobExecutionException exception) {
    if (exception == null) {
      return;
    }

    TOTAL_SCHEDULER_JOB_ERRORS.labels(jobErrorLabels(context, exception)).inc();
    dbJobErrorLabels(context.getMergedJobDataMap(), exception).ifPresent(l -> TOTAL_SCHEDULER_DB_JOB_ERRORS.labels(l)
        .inc());
  }

  /**
   * getJobRunTime is in milliseconds; dividing by 1000.0 gives seconds. For example, 1500 ms is
   * observed as 1.5 and falls in the 5.0 bucket and every larger one.
   */
  private void observeJobDurations(final JobExecutionContext context, final JobExecutionException exception) {
    double duration = context.getJobRunTime() / 1000.0;
    JOBS_COMPLETED_DURATION_SECONDS.labels(jobDurationLabels(context, exception)).observe(duration);
  }

  /**
   * Returns scheduler, job class and outcome. When the data map has no database job instance,
   * dbJobClass returns "unknown" and the Quartz job class is used instead.
   */
  private String[] jobDurationLabels(final JobExecutionContext context, final JobExecutionException jobException) {
    final String dbJobClass = dbJobClass(context.getMergedJobDataMap());
    return new String[] { schedulerName(), dbJobClass.equals(UNKNOWN) ? jobClass(context.getJobDetail()) : dbJobClass,
        executionOutcome(jobException) };
  }

  private String[] baseLabels(final String eventClass) {
    return new String[] { schedulerName(), eventClass };
  }

  private String[] exceptionLabels(final SchedulerException exception) {
    return new String[] { schedulerName(), getExceptionClass(exception) };
  }

  private String[] jobLabels(final String eventClass, final JobDetail jobDetail) {
    return new String[] { schedulerName(), eventClass, jobClass(jobDetail) };
  }

  private String[] jobWaitTimeLabels(final JobDetail jobDetail) {
    return new String[] { schedulerName(), jobClass(jobDetail) };
  }

  /**
   * Returns empty for non-database jobs. Otherwise it returns five labels in the order declared by
   * the database job events counter.
   */
  private Optional<String[]> dbJobLabels(final String eventClass, final JobDataMap dataMap) {
    if (!isDbJob(dataMap)) {
      return Optional.empty();
    } else {
      return Optional.of(new String[] { schedulerName(), eventClass, dbJobClass(dataMap), dbms(dataMap),
          dbClass(dataMap) });
    }
  }

  private Optional<String[]> dbJobWaitTimeLabels(final JobDataMap dataMap) {
    if (!isDbJob(dataMap)) {
      return Optional.empty();
    } else {
      return Optional.of(new String[] { schedulerName(), dbJobClass(dataMap), dbms(dataMap), dbClass(dataMap) });
    }
  }

  /**
   * A missing API entry gives an empty list. Each listed class is reduced to its simple name,
   * keeping the order of the array.
   */
  private List<String> dbApiLabelList(final JobDataMap dataMap) {
    final Class<?>[] dbApis = CommonDataMapKeys.DatabaseApis.get(dataMap);
    if (dbApis == null) {
      return Collections.emptyList();
    }
    final List<String> labels = Lists.newArrayList();
    for (int i = 0; i < dbApis.length; ++i) {
      labels.add(classSimpleName(dbApis[i]));
    }
    return labels;
  }

  /**
   * With database labels present, the five values are copied into the first five of six slots and
   * the API name goes last. For example, [s, e, JobX, id, DbC] becomes [s, e, JobX, id, DbC,
   * ApiName]. Without them, the database labels are "unknown".
   */
  private String[] dbApiLabels(final Optional<String[]> dbJobLabels, final String eventClass, final String dbApi) {
    if (dbJobLabels.isPresent()) {
      final String[] dbApiLabels = new String[6];
      final String[] jobLabels = dbJobLabels.get();
      System.arraycopy(jobLabels, 0, dbApiLabels, 0, jobLabels.length);
      dbApiLabels[dbApiLabels.length - 1] = dbApi;
      return dbApiLabels;
    } else {
      return new String[] { schedulerName(), eventClass, UNKNOWN, UNKNOWN, UNKNOWN, "" };
    }
  }

  /**
   * Returns four labels matching the job errors counter: scheduler, job class, outcome and
   * exception class.
   */
  private String[] jobErrorLabels(final JobExecutionContext context, final JobExecutionException exception) {
    return new String[] { schedulerName(), jobClass(context.getJobDetail()), executionOutcome(exception),
        exceptionCause(exception) };
  }

  private Optional<String[]> dbJobErrorLabels(final JobDataMap dataMap, final JobExecutionException exception) {
    if (!isDbJob(dataMap)) {
      return Optional.empty();
    } else {
      return Optional.of(new String[] { schedulerName(), dbJobClass(dataMap), dbms(dataMap), dbClass(dataMap),
          executionOutcome(exception), exceptionCause(exception) });
    }
  }

  /**
   * A null detail yields "unknown"; otherwise the job class's simple name is used.
   */
  private static String jobClass(final JobDetail detail) {
    if (detail == null) {
      return UNKNOWN;
    } else {
      return classSimpleName(detail.getJobClass());
    }
  }

  /**
   * Read from the scheduler on every call rather than cached; a SchedulerException gives "unknown"
   * instead of failing the callback.
   */
  private String schedulerName() {
    try {
      return mHelper.simpleName(mScheduler.getSchedulerName());
    } catch (final SchedulerException e) {
      return UNKNOWN;
    }
  }

  /**
   * Prefers the wrapped cause. For example, a SchedulerException wrapping an IOException is
   * labelled "IOException".
   */
  private static String getExceptionClass(final SchedulerException exception) {
    final Throwable cause = exception.getUnderlyingException();
    if (cause == null) {
      return classSimpleName(exception);
    } else {
      return classSimpleName(cause);
    }
  }

  /**
   * A map counts as a database job if any one of the three entries is present. A Dbms or
   * DatabaseClass value of another type fails the cast with ClassCastException.
   */
  private static boolean isDbJob(final JobDataMap dataMap) {
    if (dataMap == null) {
      return false;
    } else {
      final Object dbJob = CommonDataMapKeys.DatabaseJobInstance.get(dataMap);
      final UUID dbms = (UUID) CommonDataMapKeys.Dbms.get(dataMap);
      final Class<?> dbClass = (Class<?>) CommonDataMapKeys.DatabaseClass.get(dataMap);
      return dbJob != null || dbms != null || dbClass != null;
    }
  }

  private static String dbJobClass(final JobDataMap dataMap) {
    return labelFromDataMap(dataMap, CommonDataMapKeys.DatabaseJobInstance, MetricsSchedulerListener::classSimpleName);
  }

  private static String dbms(final JobDataMap dataMap) {
    return labelFromDataMap(dataMap, CommonDataMapKeys.Dbms, Object::toString);
  }

  private static String dbClass(final JobDataMap dataMap) {
    return labelFromDataMap(dataMap, CommonDataMapKeys.DatabaseClass, MetricsSchedulerListener::classSimpleName);
  }

  /**
   * The value's type O is inferred from the mapping function. A null map or a missing value gives
   * "unknown"; otherwise the function's result is the label.
   */
  private static <O> String labelFromDataMap(final JobDataMap dataMap, final CommonDataMapKeys key,
      final Function<O, String> available) {
    if (dataMap == null) {
      return UNKNOWN;
    }
    O value = key.get(dataMap);
    if (value == null) {
      return UNKNOWN;
    }
    return available.apply(value);
  }

  /**
   * A null exception gives the absent value. With no cause, the handled function is applied to the
   * exception itself. A SchedulerException cause with an underlying exception applies the
   * unhandled function to that exception. Any other cause goes to the handled function. For
   * example, a cause that is a SchedulerException wrapping a NullPointerException yields
   * unhandled_failure and "NullPointerException".
   */
  private static String classifyExecutionException(final JobExecutionException exception,
      final Supplier<String> absent, final Function<Throwable, String> handled,
      final Function<Throwable, String> unhandled) {
    if (exception == null) {
      return absent.get();
    }
    final Throwable executionCause = exception.getCause();
    if (executionCause == null) {
      return handled.apply(exception);
    }
    if (executionCause instanceof SchedulerException) {
      final Throwable underlyingCause = ((SchedulerException) executionCause).getUnderlyingException();
      if (underlyingCause != null) {
        return unhandled.apply(underlyingCause);
      }
    }
    return handled.apply(executionCause);
  }

  /**
   * Handled and unhandled map the same way here, so the label is only the chosen exception's class
   * name; with no exception it is "unknown".
   */
  private String exceptionCause(final JobExecutionException exception) {
    return classifyExecutionException(exception, () -> UNKNOWN, MetricsSchedulerListener::classSimpleName,
        MetricsSchedulerListener::classSimpleName);
  }

  /**
   * Maps the same three cases to success, handled_failure or unhandled_failure, ignoring which
   * exception was chosen.
   */
  private String executionOutcome(final JobExecutionException exception) {
    return classifyExecutionException(exception, () -> OUTCOME_SUCCESS, t -> OUTCOME_HANDLED_FAILURE,
        t -> OUTCOME_UNHANDLED_FAILURE);
  }

  /**
   * A Class argument uses its own simple name; any other object uses the simple name of its
   * runtime class. A null argument fails with NullPointerException at getClass.
   */
  private static String classSimpleName(final Object o) {
    if (o instanceof Class) {
      return MetricsRamJobStore.simpleName(((Class<?>) o).getSimpleName());
    } else {
      return MetricsRamJobStore.simpleName(o.getClass().getSimpleName());
    }
  }

  /**
   * A scheduler failure and a missing job both give an empty Optional, so callers skip the job
   * counters.
   */
  private Optional<JobDetail> getJobDetail(final JobKey jobKey) {
    try {
      return Optional.ofNullable(mScheduler.getJobDetail(jobKey));
    } catch (final SchedulerException ignore) {
      return Optional.empty();
    }
  }
}
