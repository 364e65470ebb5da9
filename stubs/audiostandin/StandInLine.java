/*
 * What the sound card stand-in's mixer and lines (see StandInMixerProvider) have alike: no controls
 * and no line events.
 */
package audiostandin;

import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;

abstract class StandInLine implements Line
{
	@Override
	public Control[] getControls()
	{
		return new Control[0];
	}

	@Override
	public boolean isControlSupported(Control.Type control)
	{
		return false;
	}

	@Override
	public Control getControl(Control.Type control)
	{
		throw new IllegalArgumentException("The stand-in sound card has no control " + control);
	}

	/**
	 * Listeners are never told of open, close, start or stop, unlike Java Sound lines, which send
	 * them LineEvents.
	 */
	@Override
	public void addLineListener(LineListener listener)
	{
	}

	@Override
	public void removeLineListener(LineListener listener)
	{
	}
}
