package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.util.EventObject;

/**
 * An <code>EventObject</code> posted by <code>ImageView</code>s.
 */
public class ImageViewSelectedEvent extends EventObject
{
	/**
	 * Creates an <code>ImageViewEvent</code>.
	 * @param source the source emitting the <code>ImageViewEvent</code>.
	 */
	public ImageViewSelectedEvent(ImageView source)
	{
		// A null view makes EventObject throw IllegalArgumentException. The hashCode in toString
		// is the identity hash, so two events for one view print differently.
		super(source);
	}


	/**
	 * Returns a <code>String</code> representation of the <code>ImageViewEvent</code>.
	 * @return a <code>String</code> representation of the <code>ImageViewEvent</code>.
	 */
	public String toString()
	{
		// This identifies the event only by class and hash code. No view details are included.
		return (getClass().getName() + "@" + hashCode());
	}


	/**
	 * Returns the source <code>ImageView</code>.
	 * @return the source <code>ImageView</code>.
	 */
	public ImageView getView()
	{
		// The cast holds because the only constructor takes an ImageView.
		return (ImageView)getSource();
	}
}
