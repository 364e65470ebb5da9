package MelvaVo;

import java.util.ArrayList;
import java.util.List;

public interface StudyMatchResult
{
	/**
	 * @return the matching study for the given current study.
	 */
	SessionStudy getStudyFor(ChronologyTag context);

	SessionStudy getLastStudy();

	List getStudies();

	List getPatients();

	List getSeries();

	/**
	 * Returns a result that takes the prior study for the given current study.
	 */
	StudyMatchResult withStudy(ChronologyTag currentStudy, SessionStudy priorStudy);

	StudyMatchResult merge(StudyMatchResult results);

	/** The tags of the prior studies: every tag of the result but the current one. */
	default List getPriors()
	{
		List priors = new ArrayList(getStudies());
		priors.remove(PriorKeys.CURRENT);
		return priors;
	}
}
