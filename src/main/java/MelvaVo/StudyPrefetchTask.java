/*
 * Runs a two-stage prefetch of a study. prefetch submits a job to the shared executor under a key
 * built from the data source, patient ID and accession number. When run, the job creates a task
 * whose start() searches the data source for the matching study. On success,
 * PrefetchSuccessHandler starts a series load on the same TaskControllerHelper. When the helper's
 * tasks end, the task clears its series cache and sets a null result.
 */
package MelvaVo;

import DataModels.SearchFramework.Match;

import com.syrobex.tools.lib.concurrent.AsynchronousCallable;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;
import com.syrobex.tools.lib.concurrent.TaskControllerHelper;
import com.syrobex.tools.lib.concurrent.TaskControllerHelper.TaskControllerHelperListener;

import java.util.Collections;

public class StudyPrefetchTask implements Cancellable
{
	private final SeriesLocator patient;
	private final SeriesCollector studyCache;
	private final TaskControllerHelper taskHelper;
	private final ProtocolRepository source;
	private final Match match;

	public static final void prefetch(final SeriesLocator patient, final ProtocolRepository source, final String patientId, final String accessionNumber)
	{
		final AsynchronousCallable call = new AsynchronousCallable()
		{
			public TaskController call(final CallListener aCallback)
			{
				// The match is built from the accession number and the patient ID. The new task's
				// controller is returned as this job's controller.
				final StudyPrefetchTask studyPrefetchTask = new StudyPrefetchTask(patient, source, MatchFactory.createMatch(accessionNumber, patientId), aCallback);
				studyPrefetchTask.start();
				return studyPrefetchTask.getTaskController();
			}
		};

		// copies, because the key's fields hide the parameters of the same name
		final SeriesLocator keyPatient = patient;
		final String keyPatientId = patientId;
		final String keyAccessionNumber = accessionNumber;
		// Value key for the executor: two keys are equal when the locator, patient ID and
		// accession number are all equal, and then their hashes agree too. None of the three may
		// be null, because equals, hashCode and toString call methods on them.
		final class PrefetchKey
		{
			private SeriesLocator patient;
			private final String patientId;
			private final String accessionNumber;

			{
				this.patient = keyPatient;
				this.patientId = keyPatientId;
				this.accessionNumber = keyAccessionNumber;
			}

			@Override
			public boolean equals(final Object obj)
			{
				if (!(obj instanceof PrefetchKey))
					return false;
				final PrefetchKey key = (PrefetchKey) obj;
				return this.patient.equals(key.patient) && patientId.equals(key.patientId) && this.accessionNumber.equals(key.accessionNumber);
			}

			@Override
			public int hashCode()
			{
				return hashOf(new Object[] { this.patient, patientId, this.accessionNumber });
			}

			@Override
			public String toString()
			{
				return "DataSource: " + this.patient.getDescription() + " patient ID: " + patientId + " accession number: " + this.accessionNumber;
			}
		}
		final Object key = new PrefetchKey();
		CompositeSeriesLoader.getSharedExecutor().submit(call, CallListener.NULL_LISTENER, key);
	}

	/**
	 * Folds the element hashes as result = result * 37 + hash, starting at 17. For hashes 1, 2 and
	 * 3: 17*37+1 = 630, 630*37+2 = 23312, and 23312*37+3 = 862547. Larger values wrap around in
	 * int arithmetic, and a null element throws NullPointerException.
	 */
	private static int computeHash(final Object[] objects)
	{
		final int prime = 37;
		int result = 17;

		for (int i = 0; i < objects.length; i++)
			result = result * prime + objects[i].hashCode();
		return result;
	}

	private StudyPrefetchTask(final SeriesLocator patient, final ProtocolRepository source, final Match match, final CallListener callback)
	{
		this.source = source;
		this.match = match;
		this.patient = patient;
		studyCache = new SeriesCollector();
		// When all of the helper's tasks finish, the cache is emptied, which releases any series
		// references, and the controller's result is set to null.
		final TaskControllerHelperListener listener = new TaskControllerHelperListener()
		{
			public void endOfTasks(final TaskControllerHelper taskHelper)
			{
				getCache(StudyPrefetchTask.this).clear();
				getTaskHelper(StudyPrefetchTask.this).setResult(null);
			}
		};
		// Listener callbacks go through the event-thread invoker.
		taskHelper = new TaskControllerHelper(callback, Invoker.EVENT_THREAD_INVOKER, listener);
	}

	public TaskController getTaskController()
	{
		return taskHelper.getTaskController();
	}

	public void start()
	{
		// The handler receives the search results and starts the load stage on this same helper.
		final PrefetchSuccessHandler priorHandler = new PrefetchSuccessHandler(this);

		final AsynchronousCallable call = new AsynchronousCallable()
		{
			public TaskController call(final CallListener aCallback)
			{
				// Searches only this task's data source, using its single match.
				return MatchFactory.searchAsync(getMatch(StudyPrefetchTask.this), Collections.singletonList(getPatient(StudyPrefetchTask.this)), aCallback);
			}
		};
		taskHelper.startNewTask(call, priorHandler);
	}

	public void cancel()
	{
		taskHelper.getTaskController().cancel();
	}

	public static void prefetchForSource(final ProtocolRepository source)
	{
		final SeriesLocator patient = source.getDataSource();
		// Each call submits its own job, and calls with identical arguments produce equal
		// PrefetchKey values.
		prefetch(patient, source, "00000", "00000");
		prefetch(patient, source, "00000", "0000123");
		prefetch(patient, source, "00000", "0000123");
		prefetch(patient, source, "00000", "0000124");
		prefetch(patient, source, "00000", "0000125");
		prefetch(patient, source, "00000", "0000126");
		prefetch(patient, source, "00000", "0000127");
		prefetch(patient, source, "00000", "0000127");
		prefetch(patient, source, "00000", "0000127");
		prefetch(patient, source, "00000", "0000127");
		prefetch(patient, source, "00000", "0000127");
		prefetch(patient, source, "00000", "0000127");
		prefetch(patient, source, "00000", "0000128");
		prefetch(patient, source, "00000", "0000129");
		prefetch(patient, source, "00000", "00000");
		prefetch(patient, source, "00000", "00000");
		prefetch(patient, source, "00000", "00000");
		prefetch(patient, source, "00000", "00000");
		prefetch(patient, source, "00000", "00000");
		prefetch(patient, source, "00000", "00000");
		prefetch(patient, source, "00000", "00000");
		prefetch(patient, source, "00000", "00000");
		prefetch(patient, source, "00000", "00000");
		prefetch(patient, source, "00000", "00000");
	}

	/**
	 * These static accessors let the anonymous classes and PrefetchSuccessHandler reach private
	 * fields.
	 */
	public static SeriesCollector getCache(final StudyPrefetchTask task)
	{
		return task.studyCache;
	}

	public static TaskControllerHelper getTaskHelper(final StudyPrefetchTask task)
	{
		return task.taskHelper;
	}

	public static Match getMatch(final StudyPrefetchTask task)
	{
		return task.match;
	}

	public static ProtocolRepository getSource(final StudyPrefetchTask task)
	{
		return task.source;
	}

	public static SeriesLocator getPatient(final StudyPrefetchTask task)
	{
		return task.patient;
	}

	public static int hashOf(final Object[] elms)
	{
		return computeHash(elms);
	}
}
