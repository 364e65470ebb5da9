/*
 * Holds session series keyed by series UID, with reference counting. Each series gains one
 * reference when first added and releases it when removed, when cleared, or at finalization if
 * entries remain. Map access is guarded by the instance lock, while release calls and the
 * ActionCallback run after the lock is left. Study, patient and dump queries work on snapshots
 * taken by values().
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.syrobex.lib.logging.DebugManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;
import org.apache.commons.lang.StringUtils;

public class SeriesCollector
{
	/**
	 * Maps series UID to SessionSeries, with one entry, and one held reference, per UID.
	 */
	private final Map entries = Maps.newHashMap();
	/**
	 * Executed after a successful add, after remove, and after every removeAllExcept or clear,
	 * whether or not anything was removed. removeByKey alone does not call it.
	 */
	private final ActionCallback removalListener;

	public SeriesCollector()
	{
		this(ActionCallback.NO_OP);
	}

	public SeriesCollector(final ActionCallback removalListener)
	{
		this.removalListener = removalListener;
	}

	public final synchronized int size()
	{
		return entries.size();
	}

	public final void add(final SessionSeries series)
	{
		// A null or duplicate series changes nothing and does not fire the listener.
		if (addIfAbsent(series))
			removalListener.execute();
	}

	private synchronized boolean addIfAbsent(final SessionSeries series)
	{
		if (series == null || entries.containsKey(series.getSeriesUid()))
			return false;
		entries.put(series.getSeriesUid(), series);
		// The reference taken here is matched by the release in removeByKey or removeAllExcept.
		series.addReference();
		return true;
	}

	public final synchronized SessionSeries get(final String seriesKey)
	{
		return (SessionSeries) entries.get(seriesKey);
	}

	@SuppressWarnings("unchecked")
	public final synchronized List values()
	{
		// Returns a new list, so callers can iterate it without holding the lock.
		return Lists.newArrayList(entries.values());
	}

	/**
	 * Gathers the distinct SessionStudy objects of all series.
	 */
	public synchronized List getStudies()
	{
		// Distinctness follows the equals and hashCode of SessionStudy. The result order follows
		// the HashSet, not the order of insertion.
		final Set set = new HashSet();
		final List series = values();
		for (final Object element : series)
		{
			final SessionStudy patient = ((SessionSeries) element).getStudy();

			if (set.contains(patient))
				continue;
			set.add(patient);
		}
		return new ArrayList(set);
	}

	/**
	 * Gathers the distinct SeriesSetPatient objects of all series.
	 */
	public synchronized List getPatients()
	{
		final Set patients = new HashSet();
		final List series = values();
		for (final Object element : series)
		{
			final SeriesSetPatient patient = ((SessionSeries) element).getPatient();

			if (patients.contains(patient))
				continue;
			patients.add(patient);
		}
		return new ArrayList(patients);
	}

	/**
	 * Compares each study's UID with patientUid and returns the first match, or null if no study
	 * has that UID.
	 */
	public SessionStudy findPatient(final String patientUid)
	{
		final List studies = getStudies();
		for (final Object object : studies)
		{
			final SessionStudy patient = (SessionStudy) object;
			if (patient.getStudyUid().equals(patientUid))
				return patient;
		}
		return null;
	}

	public List filter(final Collection studyUids)
	{
		final Predicate preselect = new Predicate()
		{
			public boolean evaluate(final Object object)
			{
				final SessionStudy patient = (SessionStudy) object;
				return studyUids.contains(patient.getStudyUid());
			}
		};
		// Keeps the studies whose UID is in studyUids, so an empty collection keeps none.
		final List result = CollectionUtilities.filter(getStudies(), preselect);
		return result;
	}

	public final void remove(final SessionSeries series)
	{
		// A null series returns before the listener is called. Any other series fires the
		// listener, even if its UID was not held.
		if (series == null)
			return;
		removeByKey(series.getSeriesUid());
		removalListener.execute();
	}

	public final void removeByKey(final String seriesKey)
	{
		SessionSeries removedSeries = null;
		synchronized (this)
		{
			removedSeries = (SessionSeries) entries.get(seriesKey);
			entries.remove(seriesKey);
		}
		// release runs after the lock is left, so the series' own code never runs while this
		// collector is locked.
		if (removedSeries != null)
			removedSeries.release();
	}

	public final void removeAllExcept(final Collection seriesKeys)
	{
		final List removedSeries = Lists.newArrayList();
		synchronized (this)
		{
			final Iterator it = entries.entrySet().iterator();
			while (it.hasNext())
			{
				final SessionSeries series = (SessionSeries) ((Map.Entry) it.next()).getValue();
				// A null key collection keeps nothing, which is how clear() empties the map.
				// Otherwise, series whose UID is listed are kept.
				if (seriesKeys != null && seriesKeys.contains(series.getSeriesUid()))
					continue;
				removedSeries.add(series);
				// Removing through the iterator avoids a ConcurrentModificationException while
				// walking entrySet.
				it.remove();
			}
		}
		for (final Object element : removedSeries)
		{
			final SessionSeries series = (SessionSeries) element;
			series.release();
		}
		removalListener.execute();
	}

	public final void clear()
	{
		removeAllExcept(null);
	}

	@Override
	public void finalize() throws Throwable
	{
		// A non-empty set at this point still holds references. Clearing it releases them before
		// the error is logged.
		if (entries.size() > 0)
		{
			clear();
			DebugManager.getDefault().printError("AssociatedSeriesSet is not empty at finalize: potential reference leakage");
		}
		super.finalize();
	}

	public void dumpContents()
	{
		Log.debug("Dump of all data in AssociatedSeriesSet:\n");
		final Transformer action = new Transformer()
		{
			public Object transform(final Object object)
			{
				final SessionSeries series = (SessionSeries) object;
				final SeriesSetPatient patient = series.getPatient();
				final SessionStudy study = series.getStudy();
				return patient.getPatientId() + " - " + patient.getPatientName() + " - " + study.getAccessionNumber() + " - " + study.getStudyDate() + " - " + study.getModalities() + " - " + study.getDescription() + " - " + series.isLoaded() + " - " + series.getDescription() + " - " + series.getSeriesUid();
			}
		};

		final List list = CollectionUtilities.collect(values(), action);
		// Each line starts with the patient ID, so sorting the strings groups them by patient, for
		// example "P1 - ..." before "P2 - ...".
		Collections.sort(list);
		Log.debug(StringUtils.join(list.iterator(), "\n"));
	}
}
