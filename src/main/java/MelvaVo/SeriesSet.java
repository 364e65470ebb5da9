/*
 * Keeps the session's series, studies and patients in three maps and maintains a patient → study →
 * series hierarchy between them. Series enter through getOrCreateSeries or
 * getOrCreateSeriesWithDataSource. Both go through createSeries, which reuses and reference-counts
 * an existing series or creates it and links it under a study and patient made or updated from the
 * header. Header updates relink a series to the study its new header names. Emptied studies and
 * patients are dropped from the maps, and removing a patient cascades to its studies and series.
 * Most methods synchronize on the set; the public update and getOrCreateSeries methods do so only
 * through the synchronized helpers they call.
 */
package MelvaVo;

import StringUtilities.StringPad;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.logging.DebugManager;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The SeriesSet maintains a group of patients.  It provides access to
 * the set of patients and provides convenience functions that allow
 * searches to be performed on the set of patients.
 *
 * Series are instantiated by calling getOrCreateSeries or getOrCreateSeriesWithDataSource.
 *
 * Series are removed by the managing entity calling removeSeries.
 */

public class SeriesSet
{
	private static final String locatorPath = "seriesLocation.getReferencedImageLocator().getDataSource()";
	/**
	 * Series and studies are keyed by exact UID.
	 */
	private Map seriesByUid = Maps.newHashMap();
	private Map studiesByUid = Maps.newHashMap();
	/**
	 * Patients are keyed by upper-cased id, so "abc12" and "ABC12" name the same patient.
	 */
	private Map patientsByUpperId = Maps.newHashMap();

	/**
	 * @param seriesInstanceUid
	 * @return true if a series exists in this set with the given uid. False otherwise.
	 */
	public synchronized boolean containsSeries(String seriesInstanceUid)
	{
		return seriesByUid.containsKey(seriesInstanceUid);
	}

	/**
	 * @param studyInstanceUid
	 * @return true if a study exists in this set with the given uid. False otherwise.
	 */
	public synchronized boolean containsStudy(String studyInstanceUid)
	{
		return studiesByUid.containsKey(studyInstanceUid);
	}

	/**
	 * @param patientId
	 * @return true if a patient exists in this set with the given id (ignoring case). False otherwise.
	 */
	public synchronized boolean containsPatient(String patientId)
	{
		return patientsByUpperId.containsKey(patientId.toUpperCase());
	}

	public synchronized SessionSeries acquireSeries(String seriesInstanceUid)
	{
		// A hit adds a reference that the caller owns; a miss returns null and changes no count.
		SessionSeries series = (SessionSeries)seriesByUid.get(seriesInstanceUid);
		if (series != null) {
			series.addReference();
		}
		return series;
	}

	public synchronized List getStudies()
	{
		// Returns a new list, so callers may iterate without the lock, but the study objects are
		// shared.
		return new ArrayList(studiesByUid.values());
	}

	public synchronized List getSeries()
	{
		return new ArrayList(seriesByUid.values());
	}

	public synchronized Set getSeriesForUids(Collection uids)
	{
		Set series = new HashSet();
		for (Iterator iterator = uids.iterator(); iterator.hasNext();) {
			// UIDs with no series are skipped, and a UID listed twice yields its series once.
			SessionSeries added = (SessionSeries)seriesByUid.get(iterator.next());
			if (added != null) {
				series.add(added);
			}
		}
		return series;
	}

	public synchronized SeriesHeader getSeriesHeader(String seriesUid)
	{
		SessionSeries series = (SessionSeries)seriesByUid.get(seriesUid);
		return (series == null) ? null : series.getSeriesHeader();
	}

	public synchronized SessionStudy getStudy(String studyUid)
	{
		SessionStudy study = (SessionStudy)studiesByUid.get(studyUid);
		return study;
	}

	public synchronized SeriesSetPatient getPatient(String patientId)
	{
		SeriesSetPatient patient = (SeriesSetPatient)patientsByUpperId.get(patientId.toUpperCase());
		return patient;
	}

	public synchronized List getPatients()
	{
		return new ArrayList(patientsByUpperId.values());
	}

	/**
	 * Make a series using a SeriesLocation as a key .
	 *
	 * @param location should contain a DataSource. The result's dataSource will be
	 * set from the location's dataSource.
	 */
	public SessionSeries getOrCreateSeries(SeriesHeader header, SeriesLocation location)
	{
		if (location == null) {
			throw new NullPointerException("SeriesLocation cannot be null. Please call makeSeriesWithProvider().");
		}
		// Locations that are SeriesCategory instances count as local. They skip UID and data
		// source validation and never set the series' data source.
		if (!isLocalLocation(location)) {
			validateLocation(header, location);
		}
		SessionSeries series = createSeries(header);
		// An existing series keeps its first location; a later call with another location only
		// adds a reference.
		if (series.getLocation() == null) {
			series.setLocation(location);
			if (!isLocalLocation(location)) {
				series.setDataSource(location.getDataSource());
			}
		}
		return series;
	}

	private boolean isLocalLocation(SeriesLocation location)
	{
		return location instanceof SeriesCategory;
	}

	private void validateLocation(SeriesHeader header, SeriesLocation location)
	{
		// checkState throws IllegalStateException when the location names a different series UID
		// than the header.
		Preconditions.checkState(location.getSeriesUid().equals(header.getSeriesInstanceUid()), "SeriesLocation has an inconsistant series instance UID [" + location.getSeriesUid() + "] -- expected [" + header.getSeriesInstanceUid() + "]");
		Preconditions.checkNotNull(location.getDataSource(), "SeriesSet.makeSeries() was called with a SeriesLocation without a DataSource.");
	}

	/**
	 * Creates a series or returns an existing one and increments its reference count.
	 * @param header
	 * @return
	 */
	private synchronized SessionSeries createSeries(SeriesHeader header)
	{
		String seriesInstanceUid = header.getSeriesInstanceUid();
		// An existing series gets a reference here, so every call to createSeries adds exactly one
		// reference, new series or not.
		SessionSeries series = acquireSeries(seriesInstanceUid);
		if (series != null) {
			return series;
		}
		SessionSeries newSeries = new SessionSeries(this, header);
		seriesByUid.put(seriesInstanceUid, newSeries);
		// The new series is put into the map before it is linked. getStudyForHeader then creates
		// or updates the patient and study from the same header.
		newSeries.addReference();
		SessionStudy study = getStudyForHeader(header);
		linkSeriesToStudy(study, newSeries);
		return newSeries;
	}

	public synchronized SessionSeries getOrCreateSeriesWithDataSource(SeriesHeader header, SeriesLocator dataSource)
	{
		if (dataSource == null) {
			throw new NullPointerException("DataSource can't be null.");
		}
		SessionSeries series = createSeries(header);
		// Unlike getOrCreateSeries, the data source is overwritten even when the series already
		// existed.
		series.setDataSource(dataSource);
		return series;
	}

	private synchronized SessionStudy getStudyForHeader(SeriesHeader header)
	{
		// The patient is resolved first, so the study can be attached to it.
		SeriesSetPatient patient = getOrCreatePatient(header);
		SessionStudy study = getOrCreateStudy(header, patient);
		return study;
	}

	private synchronized SessionStudy getOrCreateStudy(SeriesHeader header, SeriesSetPatient patient)
	{
		String studyInstanceUid = header.getStudyInstanceUid();
		SessionStudy study = getStudy(studyInstanceUid);
		if (study == null) {
			study = new SessionStudy(this, header);
			studiesByUid.put(studyInstanceUid, study);
		}
		else {
			// An existing study is refreshed from the header and then relinked. If the header
			// names a different patient, the study moves to that patient.
			study.update(header);
		}
		linkStudyToPatient(patient, study);
		return study;
	}

	private synchronized SeriesSetPatient getOrCreatePatient(SeriesHeader header)
	{
		String patientId = header.getPatientId();
		SeriesSetPatient patient = getPatient(patientId);
		if (patient == null) {
			patient = new SeriesSetPatient(this, header);
			patientsByUpperId.put(patientId.toUpperCase(), patient);
		}
		else {
			patient.updateFromHeader(header);
		}
		return patient;
	}

	public synchronized void linkStudyToPatient(SeriesSetPatient patient, SessionStudy study)
	{
		// The study's listener is its current patient. The study leaves the old patient before
		// joining the new one, and the old patient is dropped once it is left empty.
		SeriesSetPatient oldPatient = study.getListener();
		if (oldPatient != null) {
			oldPatient.removeSeries(study);
		}
		patient.addSeries(study);
		study.setListener(patient);
		removePatientIfEmpty(oldPatient);
	}

	public synchronized void linkSeriesToStudy(SessionStudy study, SessionSeries series)
	{
		// The series is detached from its old study before joining the new one. The old study is
		// then dropped if it has no series left, and its patient if that leaves it empty.
		SessionStudy oldStudy = series.getStudy();
		if (oldStudy != null) {
			oldStudy.removeSeries(series);
		}
		study.addSeries(series);
		series.setStudy(study);
		if (oldStudy != null) {
			removeStudyIfEmpty(oldStudy);
			removePatientIfEmpty(oldStudy.getListener());
		}
	}

	public void updateSeriesHeader(SessionSeries series, SeriesHeader header)
	{
		// The target study comes from the new header before the series is updated, so a changed
		// study UID moves the series to that study.
		SessionStudy study = getStudyForHeader(header);
		series.updateHeader(header);
		linkSeriesToStudy(study, series);
	}

	public void updateSeriesFromImage(SessionSeries series, TransferQueue queue, int index, boolean force) throws SeriesMultiViewException
	{
		SeriesHeader header = queue.getSeriesHeader();
		SessionStudy study = getStudyForHeader(header);
		// Failures from updateFromImage propagate before relinking, leaving the series under its
		// old study.
		series.updateFromImage(queue, index, force);
		linkSeriesToStudy(study, series);
	}

	public synchronized void removeSeries(SessionSeries series)
	{
		// The study and map entry are removed only when isInUse is true.
		if (series.isInUse()) {

			//Remove the series from the study
			SessionStudy study = series.getStudy();
			study.removeSeries(series);

			//Remove the series from the set
			seriesByUid.remove(series.getSeriesUid());
		}

		// Runs in both branches, so an emptied patient is dropped along with its studies and
		// series.
		removePatientIfEmpty(series.getStudy().getListener());
	}

	private synchronized void removePatientIfEmpty(SeriesSetPatient patient)
	{

		if(patient == null) {
			return;
		}
		// A patient is kept while getInstanceCount reports anything left.
		if(patient.getInstanceCount()>0){
			return;
		}

		removePatient(patient);
	}

	private synchronized void removePatient(SeriesSetPatient patient)
	{
		// Removal cascades: the patient's key, then each of its studies, then each series of those
		// studies are taken out of the maps. The snapshot lets the loop run while entries change.
		patientsByUpperId.remove(patient.getPatientId().toUpperCase());

		List studies = patient.getSeriesSnapshot();
		for (Iterator iterator = studies.iterator(); iterator.hasNext();) {
			SessionStudy study = (SessionStudy)iterator.next();
			studiesByUid.remove(study.getStudyUid());

			List seriesList = study.getSeries();
			for (Iterator seriesIterator = seriesList.iterator(); seriesIterator.hasNext();) {
				SessionSeries series = (SessionSeries)seriesIterator.next();
				seriesByUid.remove(series.getSeriesUid());
			}
		}
	}

	private synchronized void removeStudyIfEmpty(SessionStudy study)
	{
		if (study == null) {
			return;
		}

		if (study.getSeriesCount() > 0) {
			return;
		}

		// An empty study is detached from its patient before its map entry goes. The patient
		// itself is left for removePatientIfEmpty.
		SeriesSetPatient patient = study.getListener();
		if (patient != null) {
			patient.removeSeries(study);
		}
		studiesByUid.remove(study.getStudyUid());
	}

	/**
	 * The finalize method should not be used for important cleanup.  In this case it
	 * will just dump out some diagnostic information.
	 */
	@Override
	public void finalize() throws Throwable
	{
		// Only a non-empty series map is reported; leftover studies or patients alone print
		// nothing.
		if (seriesByUid.size() > 0) {
			DebugManager.getDefault().printError(
				"SeriesSet is not empty at finalize (potential reference leakage): #series = " + seriesByUid.size() + " #studies = "
					+ studiesByUid.size() + " #patients = " + patientsByUpperId.size());
		}
		super.finalize();
	}

	public synchronized void dumpReferences(PrintStream out, int indentLevel)
	{
		// A null stream falls back to System.err, and the writer flushes each line.
		dumpReferences(new PrintWriter(out != null ? out : System.err, true), indentLevel);
	}

	public synchronized void dumpReferences(PrintWriter out, int indentLevel)
	{
		boolean anyReferences = false;
		List patients = getPatients();
		for (Iterator i = patients.iterator(); i.hasNext();) {
			SeriesSetPatient patient = (SeriesSetPatient)i.next();
			boolean startedPatient = false;
			for (Iterator j = patient.getSeriesSnapshot().iterator(); j.hasNext();) {
				SessionStudy study = (SessionStudy)j.next();
				boolean startedStudy = false;
				for (Iterator k = study.getSeries().iterator(); k.hasNext();) {
					SessionSeries series = (SessionSeries)k.next();
					// Only series with a reference count above zero are printed. Patient and study
					// header lines are printed just before their first such series, so entities
					// with no referenced series never appear. With indentLevel 1, patients print
					// at depth 1, studies at 2 and series at 3.
					if (series.getReferenceCount() > 0) {
						if (!startedPatient) {
							startedPatient = true;
							out.println(StringPad.getIndentSpaces(indentLevel) + patient.getPatientName() + " : "
								+ patient.getPatientId());
						}

						if (!startedStudy) {
							startedStudy = true;
							out.println(StringPad.getIndentSpaces(indentLevel + 1) + SessionStudy.describeStudy(study));
						}

						String loadedState = series.isLoaded() ? " Data loaded " : "Data Not loaded";
						out.println(StringPad.getIndentSpaces(indentLevel + 2) + series.getReferenceCount() + " ref count" + ": #"
							+ series.getSeriesNumber() + ": " + series.getModality().getModalityString() + ": "
							+ series.getDescription() + ": " + series.getSeriesUid() + ": " + series.getImageCount() + " images" + ": "
							+ loadedState);

						anyReferences = true;
					}
				}
			}
		}
		// Printed once, at the base indent, when no series in any patient has a reference.
		if (!anyReferences) {
			out.println(StringPad.getIndentSpaces(indentLevel) + "No series with view references");
		}
	}
}
