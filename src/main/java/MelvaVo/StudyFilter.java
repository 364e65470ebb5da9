/*
 * A StatefulItem that always reports itself inactive. computeState casts the incoming state to
 * CriteriaGroupWrapper and returns a new wrapper whose source template is rebuilt by
 * ProtocolTemplate.withOptions with the filtered set.
 */
package MelvaVo;

import java.util.Set;

public class StudyFilter extends StatefulItem 
{
	public StudyFilter (CriteriaGroupWrapper wrapper) {
		super (wrapper);
	}

	public CriteriaGroupWrapper filterStudy (CriteriaGroupWrapper state, Set filtered) 
	{
		ProtocolTemplate source = state.getSource();
		return new CriteriaGroupWrapper (ProtocolTemplate.withOptions (source, filtered));
	}

	public boolean isActive() {
		return false;
	}

	public KeyedSet computeState (KeyedSet state, Set filtered) {
		return filterStudy ((CriteriaGroupWrapper) state, filtered);
	}
}
