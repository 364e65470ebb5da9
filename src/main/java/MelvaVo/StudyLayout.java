package MelvaVo;

import javax.swing.ImageIcon;

/**
 * The layout a study context is hung in, as its series label shows it: the layout's icon and the
 * side the icon is aligned to.
 */
public class StudyLayout
{
    private final ImageIcon icon;
    private final Side alignment;

    /**
     * Neither argument is checked; a null icon is stored and returned by getIcon as given.
     */
    public StudyLayout(ImageIcon icon, Side alignment)
    {
        this.icon = icon;
        this.alignment = alignment;
    }

    /** @return the icon, null for a layout without one */
    public ImageIcon getIcon()
    {
        return icon;
    }

    public Side getAlignment()
    {
        return alignment;
    }
}
