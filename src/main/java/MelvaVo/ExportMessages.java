/*
 * Collects the user-facing strings for export, burning and disc detection as constants, which are
 * implicitly public, static and final in an interface. Some carry numbered placeholders such as
 * {0} and {1} that the caller fills in before display. Others are fixed status lines shown while a
 * step runs, and several span lines through embedded newlines.
 */
package MelvaVo;

public interface ExportMessages
{
    /**
     * Status shown while a disc burn is under way.
     */
    public static final String BURNING = "Burning...";

    public static final String EXPORT_ERROR = "Export Error";
    public static final String EXPORTING = "Export...";
    public static final String LOADING_SERIES_DATA = "Loading series data.";
    public static final String CREATING_ISO_IMAGE = "Creating ISO image.";
    public static final String BURNING_ISO_IMAGE = "Burning ISO image to disc.";
    public static final String LOADING_PACS_IMAGES = "Loading images from the PACS.";
    public static final String DETECTING_OPTICAL_MEDIA = "Detecting optical media.";
    public static final String CREATING_EXECUTABLE = "Creating MelvaVo executable.";

    /**
     * Progress lines for the stages before and around an export run.
     */
    public static final String FINDING_ALL_SERIES = "Finding all series...";
    public static final String CANCELLING = "Cancelling...";
    public static final String STARTING = "Starting...";

    /**
     * Messages shown around burning; BURN_STARTED states that cancelling is no longer possible.
     */
    public static final String EJECTING_DISC = "Ejecting disc...";
    public static final String BURN_FAILED = "Burn failed.";
    public static final String BURN_STARTED = "Burn process started. Cannot be cancelled.";
    public static final String BURN_COMPLETE = "Burn is complete.";
    public static final String PLEASE_WAIT = "Please wait...";

    public static final String CANCELLING_DETECTION = "Cancelling detection. Please wait...";

    public static final String DOWNLOADING_HEADERS = "Downloading DICOM Headers...";
    public static final String RETRIEVING_DICOM_DATA = "Retrieving DICOM data...";

    /**
     * {0} receives the name of whatever was detected.
     */
    public static final String DETECTED = "{0} detected.";

    public static final String OPTICAL_MEDIA_PROBLEM = "Problem with optical media";
    /**
     * {0} is the drive; the same slot is used in DVD_RAM_UNSUPPORTED and DISC_ALREADY_HAS_DATA.
     */
    public static final String NO_WRITABLE_DISC = "No writable disc detected in drive {0}.";
    public static final String DVD_RAM_UNSUPPORTED = "DVD-RAM is not a supported media for export. Drive: {0}.";
    /**
     * Two sentences joined by a newline, so it shows as two lines.
     */
    public static final String DISC_ALREADY_HAS_DATA = "The disc in drive {0} already contains data.\n" +
                                                       "MelvaVo does not support burning multi-session discs.";
    /**
     * {0} is followed by a blank line and then the instruction to insert a blank disc.
     */
    public static final String INSERT_BLANK_DISC = "{0}\n\nPlease insert a blank, writable CD/DVD into the drive.";
    /**
     * Three lines joined with newlines for display in a dialog.
     */
    public static final String MISSING_EXPORT_DATA = "Unable to find all DICOM data to export the order.\n" +
                                                     "Make sure all data sources, selected in the Search tool,\n" +
                                                     "are accessible.";
    public static final String UNEXPECTED_EXPORT_ERROR = "An unexpected error occurred while exporting.";
    public static final String EXPORT_FOLDER_ERROR = "Error creating export folder.";
    public static final String EXPORT_FOLDER_NOT_WRITABLE = "Export folder\n{0}\nis not readable and writable.";
    /**
     * Takes two placeholders, both in MB: {0} is the space needed and {1} the space available.
     */
    public static final String NOT_ENOUGH_DISK_SPACE = "Not enough disk space to export selected series.\nRequired space: {0} MB\nAvailable space: {1} MB";
    public static final String INSTALL_DIRECTORY_UNKNOWN = "Unable to determine MelvaVo installation directory.";

    /**
     * {0} is the DICOMDIR file being read.
     */
    public static final String DICOMDIR_READ_ERROR = "Error while reading an existing DICOMDIR file {0}.";
    /**
     * {0} names the series whose image data failed to export.
     */
    public static final String IMAGE_EXPORT_ERROR = "Error while exporting DICOM image data for series {0}.";
    public static final String IMAGE_WRITE_ERROR = "Error while writing image data for series {0}";
    public static final String DOWNLOAD_OR_COPY_FAILED = "Could not download header or export or copy over MelvaVo. This probably happened because of disk space problems. Does your hard drive have at least 1 Gig free?";
    public static final String DICOMDIR_WRITE_ERROR = "Error writing DICOMDIR file.";
}
