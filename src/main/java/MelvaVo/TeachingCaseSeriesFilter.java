/*
 * Supplies predicates that decide which series and which orders of a patient are kept alongside a
 * teaching case. Study UIDs are collected once, at construction, from the series list. The series
 * predicate drops presentation states that are teaching cases, keeps everything from other
 * patients, keeps non-presentation series from the listed studies, and keeps other studies only
 * when they are dated before the case or have no date. The order predicate applies a similar date
 * rule.
 */
package MelvaVo;

import DataModels.PatientModels.Series;

import DateUtilities.DateUtilities;

import GartaTro.OrderHeader;

import com.syrobex.datamodels.teachingfile.TeachingCase;
import com.syrobex.lib.imaging.series.SeriesHeader;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.lang.StringUtils;

/**
 * Retrieves Series from a patient that are relevant to a TeachingCase.
 */
public class TeachingCaseSeriesFilter implements PredicateSource
{
	private final TeachingCase teachingCase;
	private Set studyUids;

	public TeachingCaseSeriesFilter(TeachingCase teachingCase, List allSeries) {
		this.teachingCase = teachingCase;
		// This is a snapshot, so series added to the list later do not change the filter.
		this.studyUids = collectStudyUids(allSeries);
	}

	private Set collectStudyUids(List allSeries) {
		Set uids = new HashSet();
		for (Iterator iterator = allSeries.iterator(); iterator.hasNext();) {
			Series series = (Series) iterator.next();
			uids.add(series.getStudyInstanceUid());
		}
		return uids;
	}

	@Override
	public Predicate getPredicate() {
		return new Predicate() {
			public boolean evaluate(Object object) {
				SeriesHeader series = (SeriesHeader) object;

				boolean isPR = SeriesHeaderChecks.isPresentationState(series);
				boolean isTeachingCase = SeriesHeaderChecks.isTeachingCase(series);
				// This check comes before the patient comparison, so such series are rejected even
				// when they belong to another patient.
				if (isPR && isTeachingCase) {
					return false;
				}

				if (!StringUtils.equals(teachingCase.getPatientId(), series.getPatientId())) {
					return true;
				}

				if (studyUids.contains(series.getStudyInstanceUid())) {
					// Within the listed studies, only presentation states are dropped.
					return !isPR;
				}

				// Ignore series from other studies dated after the case.
				Date studyDate = DateUtilities.getDate(series.getStudyDate(), series.getStudyTime());
				// The comparison is strict, so a study at exactly the case date is excluded, while
				// an undated study is kept.
				return studyDate == null || studyDate.before(teachingCase.getStudyDate());
			}
		};
	}

	public static boolean containsAnySeries(Collection allSeries, TeachingCase teachingCase) {
		// Elements are compared with equals, so allSeries must hold UIDs of the same type that
		// getSeriesUids returns.
		return CollectionUtils.containsAny(allSeries, teachingCase.getSeriesUids());
	}
	
	@Override
	public Predicate getPredicateFor(final String patientId) {
		return new Predicate() {
			public boolean evaluate(Object object) {
				OrderHeader order = (OrderHeader) object;
				
				// This compares the case's patient with the argument, not with the order, so for
				// any other patient every order passes.
				if (!StringUtils.equals(teachingCase.getPatientId(), patientId)) {
					return true;
				}
				
				Date orderDate = order.getStudyDate().getTime();
				Date orderTime = order.getStudyDateTime().getTime();
				
				// The study date-time is preferred over the date alone; when neither is present,
				// the order is kept.
				if (orderTime != null) {
					return orderTime.before(teachingCase.getStudyDate());
				} 
				else if (orderDate != null) {
					return orderDate.before(teachingCase.getStudyDate());
				} 
				else {
					return true;
				}
			}
		};
	}
}
