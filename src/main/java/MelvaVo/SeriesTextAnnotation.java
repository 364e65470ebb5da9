/*
 * A text annotation that is always snap-enabled and reports the fixed name "Series Text
 * Annotation". copy goes through the copy constructor so the copy keeps this subclass.
 */
package MelvaVo;

import com.syrobex.lib.imaging.transform.Coordinate4D;

public class SeriesTextAnnotation extends TextAnnotation
{

    public SeriesTextAnnotation(Coordinate4D coordinate)
    {
        super(coordinate);
    }

    public SeriesTextAnnotation(Coordinate4D coordinate, String lines[])
    {
        super(coordinate, lines);
    }

    public SeriesTextAnnotation(SeriesTextAnnotation from)
    {
        super(from);
    }

    @Override
    public Measurement copy()
    {
        return new SeriesTextAnnotation(this);
    }

    @Override
    public boolean isSnapEnabled()
    {
        return true;
    }

    @Override
    public String getName()
    {
        return "Series Text Annotation";
    }

}
