/*
 * Groups the image series of one study into export jobs keyed by modality, and runs the exports
 * for them. addDataset passes a series through isEligibleForConversion and files it under
 * getEffectiveModality, where NM "CT TOMO" counts as CT and other NM counts as PT. It builds the
 * job with createSeries from the raw modality. Presentation jobs sit under PR and are replaced as
 * a whole. Several getters sort the stored lists in place, so reading changes list order.
 * runForAllSeries attaches the output directory to every job and then queues one export task per
 * job on a shared executor.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.tools.lib.concurrent.CallableUtilities;

import java.io.File;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.apache.commons.collections.Predicate;
import org.apache.commons.lang.StringUtils;

public class DatasetManager
{
	public static final String ctTomoDescription = "CT TOMO";
	/**
	 * Modalities that addDataset accepts; any other modality fails isEligibleForConversion before
	 * a job is made.
	 */
	public static final Set tomographyModalities = Sets.newHashSet(
		Modality.CT,
		Modality.PT,
		Modality.NM,
		Modality.MR);
	private static final String ctLabelFormat = "CT: {0}     {1}: {2}\n";
	
	/**
	 * Maps a modality to its list of jobs. The PR entry holds whatever list the constructor or
	 * setPresentationSeries supplied, which may be null, and every reader treats a null list as
	 * empty.
	 */
	private Map seriesByModality = Maps.newHashMap();
	private File directory =       null;
	private final SessionStudy study;
	private final SeriesObjectCache settings;
	
	/**
	 * NOT Thread Safe.
	 */
	public DatasetManager(final SessionStudy study, final List presentationSeries, final SeriesObjectCache settings)
	{
		// Only study is checked; settings is passed on unchecked to the eligibility checks and to
		// the job constructors.
		Preconditions.checkNotNull(study);
		this.study = study;
		this.settings = settings;
		setPresentationSeries(presentationSeries);
	}
	
	public Date getStudyDate()
	{
		return this.study.getStudyDate();
	}
	public void setPresentationSeries(final List presentationSeries)
	{
		// Replaces the presentation jobs wholesale, storing the caller's list itself, so later
		// changes the caller makes to that list show through here.
		seriesByModality.put(Modality.PR, presentationSeries);
	}
	public void setDirectory(final File file)
	{
		Preconditions.checkNotNull(file);
		directory = file;

		// Every job gets the directory, presentation jobs included; jobs added later by addDataset
		// do not get it until this is called again.
		for (final DicomExportJob dp : (List<DicomExportJob>) getAllSeries()) {
			dp.attachFile(directory);
		}
	}
	public boolean hasCtOrMrSeries()
	{
		// Both getters sort their stored lists by date as a side effect.
		List ctSeries = getCtSeries();
		List mrSeries = getMrSeries();
		
		return !( ctSeries.isEmpty() && mrSeries.isEmpty() );
	}
	public DicomExportJob addDataset(final ImageSeries b, final ProtocolRepository info)
	{
		// A rejected series yields null and leaves the map unchanged.
		if (!DatasetManager.isEligibleForConversion(b, settings)) {
			return null;
		}
		// The bucket key comes from the effective modality, but createSeries picks the job class
		// from the raw one, so a "CT TOMO" NM series lands under CT as a DicomSeries.
		final Modality modality = DatasetManager.getEffectiveModality(b);

		List jobs = (List)seriesByModality.get(modality);
		
		if(jobs == null) {
			jobs = Lists.newArrayList();
			seriesByModality.put(modality, jobs);
		}
		final DicomExportJob dp = DatasetManager.createSeries(b,settings);
		// contains relies on the jobs' equals. When it finds a match, nothing is logged and the
		// new job is returned without being stored.
		if (  !jobs.contains(dp) && jobs.add(dp)  ) {
			PetCtLogger.logInfo(MessageFormat.format("({0}) adding dataset modality={1} series={2}", new Object[] { hashCode(), b.getModality(), b.getDataset().getSeriesNumber() }));
		}
		return dp;
	}
	public List getPetSeries()
	{
		return this.getSeries(Modality.PT);
	}
	public List getCtSeries()
	{
		return this.getSeries(Modality.CT);
	}
	public List getMrSeries()
	{
		return this.getSeries(Modality.MR);
	}
	public List getSeries(final Modality modality)
	{
		List vec = (List)seriesByModality.get(modality);
		
		if (vec == null){
			// This empty list is immutable, so callers must not add to it.
			return Collections.emptyList();
		}

		// Sorts the stored list in place by AttenuationCorrection.compareDates and returns it
		// uncopied, so callers see and can change the manager's own list.
		Collections.sort(vec, new Comparator() {
			public int compareSeries(final DicomExportJob dp, final DicomExportJob dp2) {
				return AttenuationCorrection.compareDates(dp.getDate(), dp2.getDate());
			}
			public int compare(final Object o, final Object o2) {
				return this.compareSeries((DicomExportJob)o, (DicomExportJob)o2);
			}
		});
		return vec;
	}
	public DicomExportJob[] getAcAndNacSeries()
	{
		DicomExportJob acJob = null;
		DicomExportJob nacJob = null;
		int i = 0;
		List vec = (List)seriesByModality.get(Modality.PT);
		
		if (vec == null) {
			return new DicomExportJob[0];
		}

		// sequenceComparator orders jobs by image count, largest first, so the loop keeps the AC
		// and NAC jobs with the most images. Example: NAC 100, AC 300, AC 200 sort to AC 300, AC
		// 200, NAC 100 and give [AC 300, NAC 100].
		Collections.sort(vec, DatasetManager.sequenceComparator);
		for (final DicomExportJob job : (List<DicomExportJob>) vec) {
			// Every PT job must be a DicomObjectHandler, or this cast throws ClassCastException.
			final ContrastType codeString = ((DicomObjectHandler)job).getReader();
			if (codeString == ContrastType.AC && acJob == null) {
				acJob = job;
				++i;
			}
			else if (codeString == ContrastType.NAC && nacJob == null) {
				nacJob = job;
				++i;
			}
			if (acJob != null && nacJob != null){
				break;
			}
		}
		
		// The array length is the number of kinds found, 0 to 2, and AC comes first whenever both
		// are present.
		final DicomExportJob[] array = new DicomExportJob[i];
		int n = 0;
		
		if (acJob != null) {
			array[n++] = acJob;
		}
		if (nacJob != null){
			array[n++] = nacJob;
		}
		
		return array;
	}
	public List getAllSeries()
	{
		final List vec = Lists.newArrayList();
		
		// Order follows the HashMap's key iteration, so jobs of different modalities come in no
		// set order.
		for (final Modality modality : (Set<Modality>)seriesByModality.keySet()) {
			final List jobs = (List)seriesByModality.get(modality);
			if (jobs == null) {
				continue;
			}
			for (final DicomExportJob dp : (List<DicomExportJob>) jobs) {
				vec.add(dp);
			}
		}
		return vec;
	}
	public List getPresentationSeriesFor(final String s)
	{
		final List vec = (List)seriesByModality.get(Modality.PR);
		
		if (vec == null) {
			return Collections.emptyList();
		}

		final List matches = Lists.newArrayList();
		for (final DicomExportJob dp : (List<DicomExportJob>) vec) {
			// Every PR job is cast to PresentationStateExport. An exception from the reference
			// check is logged and that job is left out, so the remaining jobs are still checked.
			final PresentationStateExport co = (PresentationStateExport)dp;
			try {
				if (co.containsReferencedUid(s)) {
					matches.add(dp);
				}
			}
			catch (Exception ex) {
				PetCtLogger.logException(MessageFormat.format("Cannot determine if PR series {0} is refrencing CT series {1}.", new Object[] { co.getPath(), s }), ex);
			}
		}
		return matches;
	}
	public List runForAllSeries(final File file, final String outputPath, final ProtocolRepository repository)
	{
		final List vec = Lists.newArrayList();
		// The directory is attached first so that every job has its file before its export starts.
		this.setDirectory(file);
		
		for(final DicomExportJob series : (List<DicomExportJob>) getAllSeries()) {
			// The FutureTask keeps any exception thrown by exportTo, so callers learn of failures
			// only by calling get on the returned tasks.
			final FutureTask task = new FutureTask<>(new Callable() {
				public Object call() throws Exception {
					series.exportTo(outputPath, repository);
					return null;
				}
			});
			vec.add(task);
			// Each task starts at once on the shared executor, so earlier exports may already be
			// running while later ones are being queued.
			CallableUtilities.getUnderlyingThreadCache().execute(task);
		}
		return vec;
	}
	public boolean areAllLoaded()
	{
		// Returns true for a manager with no jobs, and stops at the first job whose isValid is
		// false.
		for (final DicomExportJob dp : (List<DicomExportJob>) getAllSeries()) {
			if (!dp.isValid()){
				return false;
			}
		}
		
		return true;
	}
	public List getMismatchedCtPetDescriptions()
	{
		final List<String> vec = Lists.newArrayList();
		
		// for every CT/PT pair:
		for (final DicomExportJob ctJob : (List<DicomExportJob>) getCtSeries()) {
			
			// Every CT and PT job is cast to AbstractSeriesExporter. A pair is skipped when the CT
			// job reports the PT job's series as its own; every other pair adds one line.
			final AbstractSeriesExporter ct = (AbstractSeriesExporter)ctJob;
			for (final DicomExportJob petJob : (List<DicomExportJob>) getPetSeries()) {
				
				final AbstractSeriesExporter pet = (AbstractSeriesExporter)petJob;
				
				if (ct == null || ct.isSameSeries(pet.series)) {
					continue;
				}
				String ctDescription = ct.series.getSeriesHeader().getSeriesDescription();
				// Falls back to the series instance UID when the description is empty. Example: a
				// CT with an empty description paired with PT "WB" gives "CT: <ct uid>     PT:
				// WB".
				if (StringCheck.isStringEmpty(ctDescription)) {
					ctDescription = ct.series.getSeriesHeader().getSeriesInstanceUid();
				}

				String petDescription = pet.series.getSeriesHeader().getSeriesDescription();
				if (StringCheck.isStringEmpty(petDescription)) {
					petDescription = pet.series.getSeriesHeader().getSeriesInstanceUid();
				}
				
				vec.add(MessageFormat.format("CT: {0}     {1}: {2}\n", new Object[] { ctDescription, pet.series.getModality(), petDescription }));
			}
		}
		return vec;
	}
	public static Modality getEffectiveModality(final ImageSeries b) {

		// Example: an NM series described " ct tomo " matches after trimming and upper-casing and
		// becomes CT. An NM series described "Bone" becomes PT. CT, PT and MR pass through
		// unchanged.
		Modality modality = b.getModality();
		
		if(ctTomoPredicate.evaluate(b)) {
			modality = Modality.CT;
		}
		else {
			if (modality == Modality.NM) {
				modality = Modality.PT;
			}
		}
		return modality;
	}
	public static DicomExportJob createSeries(final ImageSeries b, final SeriesObjectCache settings)
	{
		final Modality modality = b.getModality();
		
		// The job class follows the raw modality: PT and NM each get their own class, and every
		// other modality, CT and MR included, gets DicomSeriesWriter.
		if (Modality.PT.equals(modality)){
			return new PreviewDicomObject(b, settings);
		}
		
		if (Modality.NM.equals(modality)) {
			return new DicomSeries(b, settings);
		}
		
		return new DicomSeriesWriter(b, settings);
	}
	public static boolean isEligibleForConversion(final ImageSeries b, final SeriesObjectCache settings)
	{
		if (b.isEmpty()){
			return false;
		}
		// Single-image series are rejected, so only series of two or more images go on.
		if (b.getImageCount() <= 1){
			return false;
		}
		final Modality modality = b.getModality();
		if (!DatasetManager.tomographyModalities.contains(modality)){
			return false;
		}
		// NM series are only taken when all images share one SOP instance UID
		if (modality == Modality.NM && !hasUniformSopInstanceUids(b)) {
			return false;
		}

		// The final test is left to AttenuationCorrection.isAxial, using the same settings.
		return AttenuationCorrection.isAxial(b, settings);
	}
	
	public static final Predicate ctTomoPredicate = new Predicate() {
		public boolean evaluate(final Object o) {
			final ImageSeries b = (ImageSeries)o;
			
			if (b.getModality() != Modality.NM) {
				return false;
			}
			
			// A null description trims to an empty string and fails the match; any non-NM series
			// was already rejected above.
			return "CT TOMO".equals(StringUtils.trimToEmpty(b.getSeriesHeader().getSeriesDescription()).toUpperCase());
		}
	};
	public static int compareByImageCount(final ImageSeries b, final ImageSeries b2)
	{
		// Ascending by image count; for example, 50 against 80 gives a negative result.
		return new Integer(b.getImageCount()).compareTo(b2.getImageCount());
	}
	private static final Comparator sequenceComparator = new Comparator()
	{
		public int compareSeries(final DicomExportJob dp, final DicomExportJob dp2)
		{
			final AbstractSeriesExporter co = (AbstractSeriesExporter) dp;
			final AbstractSeriesExporter co2 = (AbstractSeriesExporter) dp2;
			
			// The arguments are swapped, so larger series sort first.
			return DatasetManager.compareByImageCount(co2.series, co.series);
		}
		public int compare(final Object o, final Object o2)
		{
			return this.compareSeries((DicomExportJob)o, (DicomExportJob)o2);
		}
	};

	private static boolean hasUniformSopInstanceUids(final ImageSeries b) {

		// An empty image list yields true.
		boolean result = true;
		String firstSopInstanceUid = null;
		
		for (final ImageId imageId : (List<ImageId>) b.getImageIds()) {
			
			final String currSopInstanceUid = b.getSeriesHeader().getImageSopInstanceUid(imageId);
			
			// The first non-null UID becomes the reference; leading null UIDs are passed over,
			// because StringUtils.equals(null, null) holds.
			if (null == firstSopInstanceUid) {
				firstSopInstanceUid = currSopInstanceUid;
			}
			
			// Stops at the first UID that differs from the reference.
			if (!StringUtils.equals(currSopInstanceUid, firstSopInstanceUid)) {
				result = false;
				break;
			}
		}
		
		return result;
	}
}
