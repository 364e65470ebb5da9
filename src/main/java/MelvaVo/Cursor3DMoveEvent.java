/*
 * Event fired from an ImageView that carries the start and end absolute locations of a 3D cursor
 * move; it holds them immutably and shows both in toString.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.imaging.transform.AbsoluteLocation;

import java.util.EventObject;

public class Cursor3DMoveEvent extends EventObject
{
    private final AbsoluteLocation startLocation;
    private final AbsoluteLocation endLocation;

    public Cursor3DMoveEvent(ImageView source, AbsoluteLocation startLocation, AbsoluteLocation endLocation)
    {
        super(source);
        this.startLocation = startLocation;
        this.endLocation = endLocation;
    }

    @Override
    public String toString()
    {
        return "Cursor3DMoveEvent[ " + source + ", " + startLocation + ", " + endLocation + " ]";
    }

    public AbsoluteLocation getStartLocation()
    {
        return startLocation;
    }

    public AbsoluteLocation getEndLocation()
    {
        return endLocation;
    }
}
