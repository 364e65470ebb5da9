/*
 * Carries an image view as its event source, and toString reports the class name and that source.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.util.EventObject;

public class PrintEvent extends EventObject
{

    public PrintEvent(ImageView image)
    {
        super(image);
    }

    @Override
	public String toString()
    {
        return getClass().getName() + ": source = " + getSource();
    }
}
