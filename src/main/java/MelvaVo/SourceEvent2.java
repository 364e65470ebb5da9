package MelvaVo;

import java.util.EventObject;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Event whose source is a HelpSource; toString reports that source.
 */
public class SourceEvent2 extends EventObject
{
	public SourceEvent2(HelpSource source)
	{
		super(source);
	}

	public String toString()
	{
		return (new ToStringBuilder(this)).append("Source", getSource()).toString();
	}
}
