package MelvaVo;

import com.syrobex.build.BuildDate;
import com.syrobex.tools.lib.PlatformUtilities;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;

public class ProductInfo
{
    /**
     * Public branding values, read directly by other classes, unlike PRODUCT_NAME, which sits
     * behind a getter.
     */
    public static final String COMPANY_SHORT_NAME = "Examplar";
    public static final String COMPANY_NAME = "Examplar Imaging Corp";
    public static final String COMPANY_URL = "http://www.examplar.example";

    /**
     * Kept private; callers reach it only through getProductName.
     */
    private static final String PRODUCT_NAME = "MelvaVo";
    /**
     * Both resource prefixes begin and end with a slash, so appending a bare file name to either
     * gives a full absolute path string.
     */
    public static final String ICONS_PATH = "/Viewer/Gui/Icons/";
    public static final String IMAGES_PATH = "/Viewer/Images/";
    /**
     * From here on, most values are upper-case words joined by hyphens. Callers receive the value
     * string, not the constant's name, so renaming a constant is harmless, while editing its value
     * changes the identifier everywhere it is used.
     */
    public static final String CONNECT_SERVER = "CONNECT-SERVER";
    public static final String OPEN_FILE = "OPEN-FILE";
    public static final String OPEN_STUDY = "OPEN-STUDY";
    public static final String CLOSE_STUDY = "CLOSE-STUDY";
    public static final String CLOSE_ALL = "CLOSE-ALL";
    public static final String STACK = "STACK";
    public static final String WINDOW_LEVEL = "WINDOW-LEVEL";
    public static final String WINDOW_LEVEL_PRESETS = "WINDOW-LEVEL-PRESETS";
    public static final String PAN = "PAN";
    public static final String ZOOM = "ZOOM";
    public static final String ZOOM_PRESETS = "ZOOM-PRESETS";
    public static final String ZOOM_TRUE_SIZE = "ZOOM-TRUE-SIZE";
    public static final String ZOOM_SAME_SIZE = "ZOOM-SAME-SIZE";
    public static final String LINKED_WINDOW_LEVEL = "LINKED-WINDOW-LEVEL";
    public static final String LINKED_PAN = "LINKED-PAN";
    public static final String LINKED_ZOOM = "LINKED-ZOOM";
    public static final String RESET_IMAGE = "RESET-IMAGE";
    public static final String TEXT_OVERLAY = "TEXT-OVERLAY";
    public static final String SHUTTER = "SHUTTER";
    public static final String SCALE_RULER_TOGGLE = "SCALE-RULER-TOGGLE";
    public static final String SERIES_LAYOUT = "SERIES-LAYOUT";
    public static final String IMAGE_LAYOUT = "IMAGE-LAYOUT";
    public static final String CHANGE_SERIES_LAYOUT = "CHANGE-SERIES-LAYOUT";
    /**
     * The value ends with an underscore-joined part. Values must be kept exactly as written,
     * separators included.
     */
    public static final String CHANGE_SERIES_LAYOUT_PER_MONITOR = "CHANGE-SERIES-LAYOUT-PER_MONITOR";
    public static final String CHANGE_VIRTUAL_MONITOR_LAYOUT = "CHANGE-VIRTUAL-MONITOR-LAYOUT";
    public static final String CHANGE_IMAGE_LAYOUT = "CHANGE-IMAGE-LAYOUT";
    public static final String ROTATE_FLIP = "ROTATE-FLIP";
    public static final String FLIP_HORIZONTAL = "FLIP-HORIZONTAL";
    public static final String FLIP_VERTICAL = "FLIP-VERTICAL";
    public static final String ROTATE_LEFT_90 = "ROTATE-LEFT-90";
    public static final String ROTATE_RIGHT_90 = "ROTATE-RIGHT-90";
    public static final String CINE = "CINE";
    public static final String IMAGE_SCROLLER = "IMAGE-SCROLLER";
    public static final String INVERT = "INVERT";

    /**
     * Several values in this and later groups use underscores rather than hyphens, so no single
     * separator rule holds when adding a key.
     */
    public static final String ABOUT = "ABOUT";
    public static final String USER_GUIDE = "USER_GUIDE";
    public static final String ONLINE_HELP = "ONLINE_HELP";
    public static final String QUICK_REF = "QUICK_REF";
    public static final String EXIT = "EXIT";
    public static final String TOOLBAR_TOGGLE = "TOOLBAR-TOGGLE";
    public static final String STATUSBAR_TOGGLE = "STATUSBAR-TOGGLE";
    public static final String TOOLBAR_DUPLICATION = "TOOLBAR-DUPLICATION";
    public static final String STATUSBAR_DUPLICATION = "STATUSBAR-DUPLICATION";
    public static final String TOOLBAR_NORTH = "TOOLBAR-NORTH";
    public static final String TOOLBAR_SOUTH = "TOOLBAR-SOUTH";
    public static final String TOOLBAR_WEST = "TOOLBAR-WEST";
    public static final String TOOLBAR_EAST = "TOOLBAR-EAST";
    public static final String MULTI_MONITOR_UTIL_DIALOG = "MULTI-MONITOR-UTIL-DIALOG";
    public static final String MEMORY_STATUS = "MEMORY-STATUS";
    public static final String TC_TOOL = "TC-TOOL";

    public static final String USER_PREFERENCES = "USER-PREFERENCES";
    public static final String MANAGE_PROFILES = "MANAGE-PROFILES";
    public static final String MANAGE_TEMPLATES = "MANAGE-TEMPLATES";
    public static final String ERROR_MESSAGE_LIST = "ERROR-MESSAGE-LIST";
    public static final String DISPLAY_DATASET = "DISPLAY-DATASET";
    public static final String DRAG_AND_DROP = "DRAG-AND-DROP";
    public static final String PRINT_VIEWING_AREA = "PRINT-VIEWING-AREA";
    public static final String PRINT_SELECTED_IMAGE = "PRINT-SELECTED-IMAGE";
    public static final String IMAGE_QUALITY_INDICATOR = "IMAGE-QUALITY-INDICATOR";
    public static final String HEADER_INFO = "HEADER-INFO";
    public static final String USER_PREFERENCES_XML = "USER-PREFERENCES-XML";
    public static final String USER_PREFERENCES_EDITOR = "USER-PREFERENCES-EDITOR";
    public static final String RELEASE_NOTES = "RELEASE-NOTES";
    /**
     * The tool-name constants hold space-separated phrases rather than hyphenated identifiers.
     */
    public static final String LINEAR_MEASUREMENT_TOOL_NAME = "Linear Measurement Tool";
    public static final String ELLIPSE_MEASUREMENT_TOOL_NAME = "Ellipse Measurement Tool";
    public static final String SIMPLE_ANGLE_MEASUREMENT_TOOL_NAME = "Simple Angle Measurement Tool";
    public static final String COBB_ANGLE_MEASUREMENT_TOOL_NAME = "Cobb Angle Measurement Tool";
    public static final String ORTHOGONAL_MEASUREMENT_TOOL_NAME = "Orthogonal Measurement Tool";
    public static final String CALIBRATE_MEASUREMENT = "CALIBRATE-MEASUREMENT";
    public static final String CLEAR_MEASUREMENT = "CLEAR-MEASUREMENT";
    public static final String CLEAR_ANNOTATION = "CLEAR-ANNOTATION";
    public static final String COMPRESSION_RATIO_LOSSLESS_SERIES = "COMPRESSION-RATIO-LOSSLESS-SERIES";
    public static final String COMPRESSION_RATIO_LOSSLESS = "COMPRESSION-RATIO-LOSSLESS";
    public static final String COMPRESSION_RATIO_LEVEL = "COMPRESSION-RATIO-LEVEL";
    public static final String REFERENCE_LINES = "REFERENCE-LINES";
    /**
     * The value starts with a digit, which a Java identifier cannot, so the constant's name and
     * value differ in word order.
     */
    public static final String CURSOR_3D = "3D-CURSOR";
    public static final String LINKED_STACKING = "LINKED-STACKING";
    public static final String MULTIPLE_SELECTION_LINKED_STACKING = "MULTIPLE-SELECTION-LINKED-STACKING";
    public static final String AUTO_LINKED_STACKING = "AUTO-LINKED-STACKING";
    public static final String CHECK_FOR_UPDATE = "CHECK-FOR-UPDATE";
    public static final String EDIT_BOOKMARKS = "EDIT-BOOKMARKS";
    public static final String REPORT_VIEWER = "REPORT-VIEWER";
    public static final String REPORT_EXPORT = "REPORT-EXPORT";
    public static final String SEARCH = "SEARCH";
    public static final String DRAG_AND_SWAP = "DRAG-AND-SWAP";
    public static final String SELECT_THUMBNAIL_STUDY = "SELECT-THUMBNAIL-STUDY";
    public static final String LAUNCH_EXTERNAL_VIEWER = "LAUNCH-EXTERNAL-VIEWER";
    public static final String LAUNCH_EXTERNAL_VIEWER_BUTTON = "LAUNCH-EXTERNAL-VIEWER-BUTTON";
    public static final String NEW_WINDOW = "NEW-WINDOW";
    public static final String NEW_SESSION = "NEW-SESSION";
    public static final String SWITCH_USERS = "SWITCH-USERS";
    public static final String CLOSE_WINDOW = "CLOSE-WINDOW";
    public static final String ADVANCED_LAYOUT = "ADVANCED-LAYOUT";
    public static final String CAPTURE_LAYOUT_PROTOCOL = "CAPTURE_LAYOUT_PROTOCOL";
    public static final String EDIT_LAYOUT_PROTOCOL = "EDIT_LAYOUT_PROTOCOL";
    /**
     * TEXT_ANNOTATION, SERIES_TEXT_ANNOTATION and SPINE_LABELING_ANNOTATION equal the literals in
     * MeasurementMouseBinding's TEXT_ANNOTATION_TYPES. Those are written out separately there, so
     * a change here must be repeated in that set.
     */
    public static final String TEXT_ANNOTATION = "TEXT-ANNOTATION";
    public static final String ARROW_ANNOTATION = "ARROW-ANNOTATION";
    public static final String ELLIPSE_ANNOTATION = "ELLIPSE-ANNOTATION";
    public static final String SERIES_TEXT_ANNOTATION = "SERIES-TEXT-ANNOTATION";
    public static final String SPINE_LABELING_ANNOTATION = "SPINE-LABELING-ANNOTATION";
    public static final String REFERENCE_ANNOTATION = "REFERENCE-ANNOTATION";
    public static final String ORTHOGONAL_MPR = "ORTHOGONAL-MPR";
    public static final String VIEW_3D = "VIEW-3D";
    public static final String ADD_KEY_IMAGE = "ADD-KEY-IMAGE";
    public static final String REMOVE_KEY_IMAGE = "REMOVE-KEY-IMAGE";
    public static final String REMOVE_ALL_KEY_IMAGES = "REMOVE-ALL-KEY-IMAGES";
    public static final String KEY_IMAGE_FRAME = "KEY-IMAGE-FRAME";
    public static final String SEND_KEY_IMAGE_TO_PACS = "SEND-KEY-IMAGE-TO-PACS";
    public static final String ADD_TEACHING_CASE_IMAGE = "ADD_TEACHING_CASE_IMAGE";
    public static final String ADD_TEACHING_CASE_SERIES = "ADD_TEACHING_CASE_SERIES";
    public static final String REMOVE_TEACHING_CASE_IMAGE = "REMOVE_TEACHING_CASE_IMAGE";
    public static final String REMOVE_ALL_TEACHING_CASE_IMAGES = "REMOVE_ALL_TEACHING_CASE_IMAGES";
    public static final String SEND_TEACHING_CASE_TO_PACS = "SEND_TEACHING_CASE_TO_PACS";
    public static final String TEACHING_CASE_EDITOR_FRAME = "TEACHING_CASE_EDITOR_FRAME";
    public static final String EDIT_TEACHING_FILE_CASE = "EDIT-TEACHING-FILE-CASE";
    public static final String CLEAR_TEACHING_CASE = "CLEAR_TEACHING_CASE";
    public static final String CREATE_TEACHING_COLLECTION = "CREATE_TEACHING_COLLECTION";
    public static final String TOGGLE_CASE_DETAILS = "TOGGLE_CASE_DETAILS";
    public static final String BURN_STUDY_CD = "BURN-STUDY-CD";
    public static final String BURN_SERIES_CD = "BURN-SERIES-CD";
    public static final String EXPORT_SERIES = "EXPORT-SERIES";
    public static final String EXPORT_STUDIES = "EXPORT-STUDIES";
    public static final String EXPORT_SERIES_WITH_VIEWER = "EXPORT-SERIES_WITH_VIEWER";
    public static final String EXPORT_STUDIES_WITH_VIEWER = "EXPORT-STUDIES_WITH_VIEWER";
    public static final String PRINT_TO_FILM = "PRINT-TO-FILM";
    public static final String AUTO_LOGIN = "AUTO-LOGIN";

    /**
     * %1$tY formats the first argument's year as four digits. The argument must be a type the
     * date/time conversions accept, such as Date, Calendar, long or TemporalAccessor, or
     * String.format throws IllegalFormatConversionException.
     */
    private static final String COPYRIGHT_FORMAT = "\u00A9 2002-%1$tY Examplar Imaging Corp - All rights reserved";
    /**
     * Evaluated once during class initialisation, so the text reflects the build date rather than
     * the current date.
     */
    public static final String COPYRIGHT = String.format( COPYRIGHT_FORMAT, BuildDate.getBuildDate() );
    public static final String SEND_KEY_IMAGE_TO_RIS = "SEND-KEY-IMAGE-TO-RIS";
    public static final String QUEUE_MANAGER = "QUEUE-MANAGER";
    public static final String SERVICE_AND_SUPPORT_CONTACT_INFO = "SERVICE-AND-SUPPORT-CONTACT-INFO";
    /**
     * Built by concatenating a fixed prefix with a constant from LicenseKeys, so the result
     * follows that constant's value.
     */
    public static final String OBTAIN_COMMAND = "OBTAIN-" + LicenseKeys.SECONDARY_TEXT;

    /**
     * These values are lower-case, unlike the keys above, and are distinct strings from any
     * upper-case spelling.
     */
    public static final String PROMEDICUS_VIEW_PAST_REPORTS = "promedicus-view-past-reports";
    public static final String PROMEDICUS_VIEW_REPORT = "promedicus-view-report";
    public static final String PROMEDICUS_VIEW_SCANNED_REFERRAL = "promedicus-view-scanned-referral";
    public static final String PROMEDICUS_VIEW_CLINICAL_DETAILS = "promedicus-view-clinical-details";
    public static final String PROMEDICUS_VIEW_INVOICE = "promedicus-view-invoice";
    public static final String PROMEDICUS_VIEW_REFERRER = "promedicus-view-referrer";
    public static final String PROMEDICUS_VIEW_WORKSHEET = "promedicus-view-worksheet";
    public static final String PROMEDICUS_TOGGLE_SYNCH = "promedicus-toggle-synch";

    /**
     * Loaded by setWindowIcon.
     */
    public static final String LOGO_FILE_NAME = "logo32.png";
    /**
     * These labels are used only by appendPlatform, which wraps each in parentheses with a leading
     * space.
     */
    public static final String ARCH_64_BIT_LABEL = "64-bit";
    public static final String ARCH_32_BIT_LABEL = "32-bit";
    public static final String MAC_OS_X_LABEL = "Mac OS X";

    /**
     * Returns getVersionNumber's result unchanged, unless that result is exactly "development". In
     * that case the build date string is appended in parentheses, giving "development (" + date
     * string + ")".
     */
    public static String getDisplayVersion()
    {
        String version = getVersionNumber();
        // equals is case-sensitive, so a value differing only in case gets no date.
        if( version.equals( "development" ) )
        {
            version += " (" + BuildDate.getBuildDateString() + ")";
        }

        return version;
    }

    /**
     * The display version followed by at most one platform label. On a platform appendPlatform
     * does not recognise, the result equals getDisplayVersion().
     */
    public static String getFullVersion()
    {
        StringBuilder builder = new StringBuilder();
        builder.append( getDisplayVersion() );
        appendPlatform( builder );

        return builder.toString();
    }

    /**
     * Checks run in order and the first match wins, so a system for which both Windows checks
     * report true gets the 64-bit label.
     */
    private static void appendPlatform( StringBuilder builder )
    {
        if( PlatformUtilities.isWindows64() )
        {
            // On 64-bit Windows, for example, the builder gains " (64-bit)".
            builder.append( String.format( " (%s)", ARCH_64_BIT_LABEL ) );
        }
        else if( PlatformUtilities.isWindows32() )
        {
            builder.append( String.format( " (%s)", ARCH_32_BIT_LABEL ) );
        }
        else if( PlatformUtilities.isMacOSX() )
        {
            builder.append( String.format( " (%s)", MAC_OS_X_LABEL ) );
        }
    }

    // Strips the "PACS-" prefix from the build package name.
    public static String getVersionNumber()
    {
        // The pattern is compiled on every call. The ^ anchors it, so only a prefix at the very
        // start is removed, and replaceFirst leaves any later occurrence alone.
        Pattern short_name_regex = Pattern.compile( "^PACS-" );
        // The matcher runs over a literal, so every call returns the same text: that literal with
        // its leading prefix removed.
        Matcher short_name = short_name_regex.matcher( "PACS-4-7-1-P159" );
        return short_name.replaceFirst( "" );
    }

    public static String getProductName()
    {
        return PRODUCT_NAME;
    }

    public static void setWindowIcon( JFrame window )
    {
        // Passes LOGO_FILE_NAME and a 32 by 32 target size to IconLoader, then sets the resulting
        // image as the frame's icon.
        window.setIconImage( IconLoader.getScaledIcon( ProductInfo.LOGO_FILE_NAME, 32, 32 ).getImage() );
    }

}
