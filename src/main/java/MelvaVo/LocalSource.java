package MelvaVo;

/**
 * The data sources of files imported on this machine (DICOM folders and media).
 */
public class LocalSource
{
    /** The category of the imported files' data sources. */
    public static final DisplayLabel LABEL = new DisplayLabel("Imported"); //$NON-NLS-1$
}
