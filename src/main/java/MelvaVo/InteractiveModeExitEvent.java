/*
 * Event whose source is a HelpSource; toString reports that source under the label Source.
 */
package MelvaVo;

import java.util.EventObject;

import org.apache.commons.lang.builder.ToStringBuilder;

public class InteractiveModeExitEvent extends EventObject
{
	public InteractiveModeExitEvent(HelpSource source)
	{
		super(source);
	}

	public String toString()
	{
		return (new ToStringBuilder(this)).append("Source", getSource()).toString();
	}
}
