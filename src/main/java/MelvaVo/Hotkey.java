/*
 * Defines the named hotkeys of the viewer as shared constants, each holding only a display label.
 * Every label except that of NONE is looked up through Messages.localize with its own resource key
 * once, while the class initialises, so the text reflects the locale in force at that moment and
 * does not follow later changes. Equality is not overridden, so two Hotkey objects with the same
 * label are still different keys, and code compares these constants by reference. The public
 * constructor lets other code make hotkeys outside this set.
 */
package MelvaVo;

public class Hotkey {

    /**
     * NONE carries an empty label and is the only constant built without a localized lookup.
     */
    public static final Hotkey NONE = new Hotkey("");
    /**
     * Keys follow the form Hotkey.<Name>.HotkeyName; the key passed here, not the field name,
     * decides which text the label gets.
     */
    public static final Hotkey ANNOTATION = new Hotkey(Messages
            .localize("Hotkey.Annotation.HotkeyName"));
    public static final Hotkey DRAG_AND_SWAP = new Hotkey(Messages
            .localize("Hotkey.DragAndSwap.HotkeyName"));
    public static final Hotkey CURSOR_3D = new Hotkey(Messages
            .localize("Hotkey.Cursor3D.HotkeyName"));

    public static final Hotkey TEACHING_FILE_SHOW_COMPOSER = new Hotkey(
            Messages.localize("Hotkey.TeachingFileShowComposer.HotkeyName"));
    public static final Hotkey HEADER_INFO = new Hotkey(Messages
            .localize("Hotkey.HeaderInfo.HotkeyName"));
    public static final Hotkey INVERT = new Hotkey(Messages
            .localize("Hotkey.Invert.HotkeyName"));
    public static final Hotkey KEY_IMAGE_SHOW_COMPOSER = new Hotkey(Messages
            .localize("Hotkey.KeyImageShowComposer.HotkeyName"));
    public static final Hotkey MEASUREMENT = new Hotkey(Messages
            .localize("Hotkey.Measurement.HotkeyName"));
    public static final Hotkey OVERLAY = new Hotkey(Messages
            .localize("Hotkey.Overlay.HotkeyName"));

    public static final Hotkey PAN = new Hotkey(Messages
            .localize("Hotkey.Pan.HotkeyName"));
    public static final Hotkey REFERENCE_LINES = new Hotkey(Messages
            .localize("Hotkey.ReferenceLines.HotkeyName"));
    public static final Hotkey STACK = new Hotkey(Messages
            .localize("Hotkey.Stack.HotkeyName"));
    public static final Hotkey REPORT_VIEWER = new Hotkey(Messages
            .localize("Hotkey.ReportViewer.HotkeyName"));
    public static final Hotkey WINDOW_LEVEL = new Hotkey(Messages
            .localize("Hotkey.WindowLevel.HotkeyName"));
    public static final Hotkey ZOOM = new Hotkey(Messages
            .localize("Hotkey.Zoom.HotkeyName"));
    public static final Hotkey ZOOM_HUNDRED_PERCENT = new Hotkey(Messages
            .localize("Hotkey.ZoomHundredPercent.HotkeyName"));

    public static final Hotkey MAG_GLASS = new Hotkey(Messages
            .localize("Hotkey.MagGlass.HotkeyName"));
    public static final Hotkey DSA = new Hotkey(Messages
            .localize("Hotkey.DSA.HotkeyName"));

    public static final Hotkey KEY_IMAGE_ADD_IMAGE = new Hotkey(Messages
            .localize("Hotkey.KeyImageAddImage.HotkeyName"));
    public static final Hotkey SEARCH = new Hotkey(Messages
            .localize("Hotkey.Search.HotkeyName"));
    public static final Hotkey INCREASE_QUALITY = new Hotkey(Messages
            .localize("Hotkey.IncreaseQuality.HotkeyName"));
    public static final Hotkey ROTATE_LEFT = new Hotkey(Messages
            .localize("Hotkey.RotateLeft.HotkeyName"));
    public static final Hotkey ROTATE_RIGHT = new Hotkey(Messages
            .localize("Hotkey.RotateRight.HotkeyName"));
    public static final Hotkey HELP = new Hotkey(Messages
            .localize("Hotkey.Help.HotkeyName"));
    public static final Hotkey NEW_SESSION = new Hotkey(Messages
            .localize("Hotkey.NewSession.HotkeyName"));
    public static final Hotkey DICOM_PRINT_ADD_IMAGE = new Hotkey(Messages
            .localize("Hotkey.DicomPrintAddImage.HotkeyName"));
    public static final Hotkey FLIP_HORIZONTAL = new Hotkey(Messages
            .localize("Hotkey.FlipHorizontal.HotkeyName"));
    public static final Hotkey CINE = new Hotkey(Messages
            .localize("Hotkey.Cine.HotkeyName"));
    public static final Hotkey MEASUREMENT_CALIBRATE = new Hotkey(Messages
            .localize("Hotkey.MeasurementCalibrate.HotkeyName"));
    public static final Hotkey NEW_WINDOW = new Hotkey(Messages
            .localize("Hotkey.NewWindow.HotkeyName"));
    public static final Hotkey OPEN_FILE = new Hotkey(Messages
            .localize("Hotkey.OpenFile.HotkeyName"));
    public static final Hotkey DICOM_PRINT_SHOW_COMPOSER = new Hotkey(
            Messages.localize("Hotkey.DicomPrintShowComposer.HotkeyName"));
    public static final Hotkey DICOM_PRINT_PRINT = new Hotkey(Messages
            .localize("Hotkey.DicomPrintPrint.HotkeyName"));
    public static final Hotkey EXIT = new Hotkey(Messages
            .localize("Hotkey.Exit.HotkeyName"));
    public static final Hotkey USER_PREFERENCES = new Hotkey(Messages
            .localize("Hotkey.UserPreferences.HotkeyName"));
    public static final Hotkey FLIP_VERTICAL = new Hotkey(Messages
            .localize("Hotkey.FlipVertical.HotkeyName"));
    public static final Hotkey RESET = new Hotkey(Messages
            .localize("Hotkey.Reset.HotkeyName"));
    public static final Hotkey TEACHING_FILE_ADD_IMAGE = new Hotkey(
            Messages.localize("Hotkey.TeachingFileAddImage.HotkeyName"));

    /**
     * Constants are built in declaration order during class initialisation, so a static field
     * placed above them that read one of them would see null.
     */
    public static final Hotkey AUTO_LINKED_STACKING = new Hotkey(Messages
            .localize("Hotkey.AutoLinkedStacking.HotkeyName"));

    /**
     * Set once in the constructor with no setter, so a Hotkey never changes after it is made.
     */
    private final String label;

    /**
     * Stores the label as given without localizing it, so callers pass text that is already
     * resolved, as the constants above do.
     */
    public Hotkey(String label) {
        this.label = label;
    }

    /**
     * For the constants this is the text localized when the class loaded.
     */
    public String getLabel() {
        return label;
    }
}
