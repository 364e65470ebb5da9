package MelvaVo;

import DataStructures.CollectionUtilities;

import DateUtilities.DateUtilities;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A class that encapsulates a selection of prior studies for a current study. The selection of prior studies is split into 3
 * parts: recent priors, in range priors and older priors. See description of the methods for details on the distinctions.
 */
public class PriorSelection {

	/**
	 * The getters return these stored lists directly, without copying them again.
	 */
	private final List recentPriors;
	private final List inRangePriors;
	private final List olderPriors;

	private PriorSelection(final List recentPriors, final List inRangePriors, final List olderPriors) {
		this.recentPriors = CollectionUtilities.finalList(recentPriors);
		this.inRangePriors = CollectionUtilities.finalList(inRangePriors);
		this.olderPriors = CollectionUtilities.finalList(olderPriors);
	}

	/**
	 * The selection of recent priors is defined as studies that are more recent than the given range for priors but still older
	 * than the current study.
	 * 
	 * @return the selection of recent priors
	 */
	public List getRecentPriors() {
		return recentPriors;
	}

	/**
	 * The selection of in range priors is defined as studies that are within the given range for priors.
	 * 
	 * @return the selection of in range priors
	 */
	public List getInRangePriors() {
		return inRangePriors;
	}

	/**
	 * The selection of older priors is defined as studies that are older than the given range for priors.
	 * 
	 * @return the selection of older priors
	 */
	public List getOlderPriors() {
		return olderPriors;
	}

	/**
	 * Create a selection of prior studies based on the date of the current study, the given date and range, and whether to make
	 * extensive logs of the process.
	 * 
	 * @param currentStudy the study being viewed
	 * @param allStudies all studies that could be considered for priors
	 * @param priorDate the target date for priors
	 * @param daysBefore the number of days around <code>priorDate</code> that make up the prior date range
	 * @param log whether to make logs of the process
	 */
	public static PriorSelection findPriors(final SessionStudy currentStudy, final List allStudies, final Date priorDate,
			final int daysBefore, final boolean log) {
		// currentStudy itself must be non-null as well. Its date is read before any check, and
		// every candidate is compared against it.
		Preconditions.checkNotNull(currentStudy.getStudyDate());
		Preconditions.checkNotNull(priorDate);

		// Example: priorDate on day D at 14:30 with daysBefore 7 gives upperBound D+7 at 23:59:59
		// and lowerBound D-7 at 00:00:00. Both bounds are inclusive because the tests below use
		// strict after() and before().
		final Date upperBound = getDayBoundary(priorDate, daysBefore, true);
		final Date lowerBound = getDayBoundary(priorDate, -daysBefore, false);

		final List recentPriors = new ArrayList();
		final List inRangePriors = new ArrayList();
		final List olderPriors = new ArrayList();

		if (log) {
			Log.trace("[Current study: " + SessionStudy.describeStudy(currentStudy) + "]");
			Log.trace("[Target prior date: " + DateUtilities.formatIsoDate(priorDate) + "]");
			Log.trace("[Target date range: " + DateUtilities.formatIsoDate(lowerBound) + " to "
					+ DateUtilities.formatIsoDate(upperBound) + "]");
			Log.trace("    Looking for candidate priors according to date range:");
		}

		// Each of the three output lists keeps the order produced by this sort.
		for (final SessionStudy previousStudy : (List<SessionStudy>) CollectionUtilities.sort(allStudies)) {
			// Identity, not equals(), excludes the current study, so an equal but distinct study
			// object is still classified.
			if (previousStudy == currentStudy) {
				// Don't include the current study as a prior for itself.
				continue;
			}
			// This also holds the reason a study was included. It is only used for logging.
			String rejectionReason = "";
			if (previousStudy.getStudyDate() == null) {
				rejectionReason = "Skipping (missing date)";
			} else if (previousStudy.getStudyDate().after(upperBound)) {
				// study is more recent
				if (previousStudy.getStudyDate().before(currentStudy.getStudyDate())) {
					rejectionReason = "Including (More recent than date range)";
					recentPriors.add(previousStudy);
				} else {
					// Studies dated at or after the current study are dropped only when they lie
					// past upperBound. Inside the range they are kept.
					rejectionReason = "Skipping (More recent than current study)";
				}
			} else if (previousStudy.getStudyDate().before(lowerBound)) {
				rejectionReason = "Including (Older than date range)";
				olderPriors.add(previousStudy);
			} else {
				rejectionReason = "Including (in prior date range)";
				inRangePriors.add(previousStudy);
			}

			if (log) {
				SequenceProtocolMatcher.logSkippedStudy(previousStudy, rejectionReason);
			}
		}

		return new PriorSelection(recentPriors, inRangePriors, olderPriors);
	}

	/**
	 * Return a date set to the time of day either at the beginning or end of the day specified in <code>date</code> plus the number
	 * of days specified in <code>amount</code>.
	 * 
	 * @param date date
	 * @param amount how many days to adjust <code>date</code>
	 * @param endOfDay whether the end of the day should be used instead of its beginning
	 * @return the adjusted date
	 */
	public static Date getDayBoundary(final Date date, final long amount, final boolean endOfDay) {
		// The calendar uses the default time zone, so boundaries are local midnight and 23:59:59.
		final Calendar planeDateCalendar = Calendar.getInstance();
		planeDateCalendar.setTime(date);

		if (endOfDay) {
			planeDateCalendar.set(Calendar.HOUR_OF_DAY, 23);
			planeDateCalendar.set(Calendar.MINUTE, 59);
			planeDateCalendar.set(Calendar.SECOND, 59);
		} else {
			planeDateCalendar.set(Calendar.HOUR_OF_DAY, 0);
			planeDateCalendar.set(Calendar.MINUTE, 0);
			planeDateCalendar.set(Calendar.SECOND, 0);
			planeDateCalendar.set(Calendar.MILLISECOND, 0);
		}

		// amount is a long, so the offset is computed in long arithmetic, where an int would
		// overflow past about 24 days. Example: amount -7 subtracts 604,800,000 ms.
		return new Date(planeDateCalendar.getTimeInMillis() + amount * 24 * 60 * 60 * 1000);
	}

}
