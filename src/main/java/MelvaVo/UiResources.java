/*
 * Creates the viewer's mouse cursors once, as static constants built when the class is first used.
 * Each cursor is made from a PNG under /Viewer/Gui/Icons on the classpath and turned into an AWT
 * custom cursor with a hotspot and a name. Most use the default hotspot; the text annotation
 * cursors, the spine labeling cursor and every cross cursor except CROSS_CURSOR use the small one,
 * and the spine label-only cursor uses the medium one. The blank cursor is built from an empty
 * byte array instead of a file.
 */
package MelvaVo;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.net.URL;

public class UiResources
{
    /**
     * The hotspot is the point in the cursor image reported as the pointer position, e.g. (16, 16)
     * lies 16 pixels right of and below the image's top-left corner. Static fields initialize in
     * textual order, so these points must stay above the cursor constants; if they were moved
     * below, they would still be null when the cursors are created.
     */
    private static final Point DEFAULT_HOTSPOT = new Point(16, 16);
    private static final Point SMALL_HOTSPOT = new Point(10, 10);
    private static final Point MEDIUM_HOTSPOT = new Point(14, 14);

    /**
     * Any exception raised while these constants are built aborts class initialization, so the
     * first use of UiResources fails, not just the use of one cursor.
     */
    public static final Cursor ZOOM_CURSOR = createCursorAtDefaultHotspot("zoom_cursor32.png", "ZOOM");
    public static final Cursor LINKED_ZOOM_CURSOR = createCursorAtDefaultHotspot("zoom-cursor-linked.png", "LINKED-ZOOM");

    public static final Cursor WINDOW_LEVEL_CURSOR = createCursorAtDefaultHotspot("windowlevel_cursor32.png", "WINDOW-LEVEL");
    public static final Cursor LINKED_WINDOW_LEVEL_CURSOR = createCursorAtDefaultHotspot("windowlevel-cursor-linked.png", "LINKED-WINDOW-LEVEL");

    public static final Cursor PAN_CURSOR = createCursorAtDefaultHotspot("pan_cursor32.png", "PAN");
    public static final Cursor LINKED_PAN_CURSOR = createCursorAtDefaultHotspot("pan-cursor-linked.png", "LINKED-PAN");

    public static final Cursor STACK_CURSOR = createCursorAtDefaultHotspot("stack_cursor32.png", "STACK");

    public static final Cursor TRANSPARENT_CURSOR = createCursorAtDefaultHotspot("null32.png", "transparent cursor");

    public static final Cursor RESHAPE_CURSOR = createCursorAtDefaultHotspot("reshape_cursor32.png", "reshape");
    public static final Cursor ROTATE_CURSOR = createCursorAtDefaultHotspot("rotate_cursor32.png", "rotate");

    public static final Cursor DRAG_AND_DROP_CURSOR = createCursorAtDefaultHotspot("drag-and-drop_cursor32.png", "DRAG-AND-DROP");
    public static final Cursor DRAG_AND_SWAP_CURSOR = createCursorAtDefaultHotspot("drag-and-swap_cursor32.png", "DRAG-AND-SWAP");

    public static final Cursor CROSS_CURSOR = createCursorAtDefaultHotspot("cross_cursor32.png", "cross");
    public static final Cursor CROSS_LINEAR_CURSOR = createCursor("cross_cursor_linear-line32.png", SMALL_HOTSPOT, "cross linear");
    public static final Cursor CROSS_ELLIPSE_CURSOR = createCursor("cross_cursor_ellipse32.png", SMALL_HOTSPOT, "cross ellipse");
    public static final Cursor CROSS_SIMPLE_ANGLE_CURSOR = createCursor("cross_cursor_simple-angle32.png", SMALL_HOTSPOT, "cross simple angle");
    public static final Cursor CROSS_COBB_ANGLE_CURSOR = createCursor("cross_cursor_cobb-angle32.png", SMALL_HOTSPOT, "cross cobb angle");
    public static final Cursor CROSS_ORTHOGONAL_CURSOR = createCursor("cross_cursor_orthogonal32.png", SMALL_HOTSPOT, "cross orthogonal");
    public static final Cursor CROSS_POLYGONAL_CURSOR = createCursor("cross_cursor_polygonal32.png", SMALL_HOTSPOT, "cross roi");
    public static final Cursor CROSS_VOLUME_CURSOR = createCursor("cross_cursor_volume32.png", SMALL_HOTSPOT, "cross roi");

    public static final Cursor SIMPLE_TEXT_ANNOTATION_CURSOR = createCursor("cross_cursor_simple-annotation32.png", SMALL_HOTSPOT, "simple text annotation");
    public static final Cursor ARROW_TEXT_ANNOTATION_CURSOR = createCursor("cross_cursor_arrow-annotation32.png", SMALL_HOTSPOT, "arrow text annotation");
    public static final Cursor ELLIPSE_TEXT_ANNOTATION_CURSOR = createCursor("cross_cursor_ellipse-annotation32.png", SMALL_HOTSPOT, "ellipse text annotation");
    public static final Cursor SERIES_TEXT_ANNOTATION_CURSOR = createCursor("cross_cursor_series_annotation32.png", SMALL_HOTSPOT, "series text annotation");
    public static final Cursor SPINE_LABELING_CURSOR = createCursor("cross_cursor_spine32.png", SMALL_HOTSPOT, "spine labeling annotation");
    public static final Cursor SPINE_LABEL_ONLY_CURSOR = createCursor("cursor_spineLabelOnly32.png", MEDIUM_HOTSPOT, "spine labeling annotation");

    public static final Cursor MAG_GLASS_CURSOR = createCursorAtDefaultHotspot("magGlassCursor.png", "mag glass cursor");

    public static final Cursor BLANK_CURSOR = createBlankCursor();

    public static final Cursor TILT_CURSOR = createCursorAtDefaultHotspot("tilt_cursor32.png", "Tilt cursor");

    private static Cursor createCursor(String filename, Point hotspot, String name)
    {
        // The leading slash makes the path absolute from the classpath root rather than relative
        // to this class's package.
        URL iconLocation = UiResources.class.getResource("/Viewer/Gui/Icons/" + filename);
        Image image = Toolkit.getDefaultToolkit().getImage(iconLocation);
        return Toolkit.getDefaultToolkit().createCustomCursor(image, hotspot, name);
    }


    private static Cursor createCursorAtDefaultHotspot(String filename, String name)
    {
        // Shorthand for the many cursors whose hotspot is DEFAULT_HOTSPOT.
        return createCursor(filename, DEFAULT_HOTSPOT, name);
    }


    /**
     * @return a custom cursor built from an empty image
     */
    private static Cursor createBlankCursor()
    {
        // No image file is read here; the image comes from an empty byte array, and the hotspot is
        // its top-left corner at (0, 0).
        Image transparentImage = Toolkit.getDefaultToolkit().createImage(new byte[0]);
        return (Toolkit.getDefaultToolkit().createCustomCursor(transparentImage, new Point(0, 0), "cursor"));
    }

}
