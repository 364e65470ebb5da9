/*
 * Event from a Viewer that carries a study match selection, stored as given and never replaced.
 */
package MelvaVo;

import java.util.EventObject;

public class ModelChangeEvent extends EventObject
{
	
	private final StudyMatchResult selection;

	public ModelChangeEvent(Viewer source, StudyMatchResult selection)
	{
		super(source);
		this.selection = selection;
	}
	
	
	public StudyMatchResult getSelection()
	{
		return selection;
	}

}
