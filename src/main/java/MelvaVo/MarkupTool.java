package MelvaVo;

import com.syrobex.lib.dicomtools.Modality;

import java.util.Arrays;
import java.util.List;

/**
 * One entry of a markup frame extender: the action key (the name of the ViewerTool it selects),
 * the id under which the tools preferences keep it, its hotkey, tooltip, label, mnemonic and icon,
 * and the frame types that offer it.
 */
public class MarkupTool extends SeriesDescriptor
{
    /**
     * The frames whose toolbar has the markup place: the viewers and the image editors (print and
     * key image composers, teaching case editor).
     */
    public static final FrameType[] IMAGE_FRAMES = { FrameType.VIEWER, FrameType.EXTENSION_WINDOW,
            FrameType.TEACHING_FILE_VIEWER, FrameType.KEY_IMAGE_COMPOSER, FrameType.PRINT_COMPOSER,
            FrameType.TEACHING_CASE_EDITOR };

    private final boolean menuItem;
    private final List frameTypes;

    public MarkupTool(String name, String preferenceId, Hotkey hotkey, String tooltip, String label, int mnemonic,
                      String iconName, boolean menuItem, FrameType[] frameTypes)
    {
        super(name, preferenceId, hotkey, tooltip, label, mnemonic, iconName);
        this.menuItem = menuItem;
        // Arrays.asList is backed by the given array, so later writes to that array show up here.
        // A null array throws NullPointerException.
        this.frameTypes = Arrays.asList(frameTypes);
    }

    public boolean isAvailableFor(FrameType frameType)
    {
        // Matches by equals. An empty frameTypes array makes the tool unavailable in every frame.
        return frameTypes.contains(frameType);
    }

    /**
     * Every markup tool can be drawn on images of any modality; the frame extender only marks some
     * of them primary for a modality.
     */
    public boolean isApplicableTo(Modality modality)
    {
        // Returns true even for a null modality.
        return true;
    }

    /**
     * True for the drawing tools, which the popup menu shows by their tooltip text; commands such
     * as calibrate and clear are set apart by a separator.
     */
    public boolean isMenuItem()
    {
        return menuItem;
    }
}
