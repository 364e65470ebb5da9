package MelvaVo;

import FileUtilities.FileOperations;

import com.garberex.dicom.DicomObject;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Where preview images are kept: in a series directory as one file per SOP instance, and, before
 * the series is stored, in a temporary directory under the preview id the instance references.
 */
public final class ImsPreviewFiles
{
    private static final String SUFFIX = ".preview"; //$NON-NLS-1$

    /** A received preview waiting to be moved into its series directory. */
    public interface Preview
    {
        String getSopInstanceUid();

        File getPreview();
    }

    private ImsPreviewFiles()
    {
    }

    public static File getPreviewFile(File seriesDirectory, String sopInstanceUid)
    {
        // Example: instance 1.2.3 in directory dir gives dir/1.2.3.preview.
        return new File(seriesDirectory, sopInstanceUid + SUFFIX);
    }

    /** @return the received preview file of the object, or null when it references none */
    public static File getPreviewFileForObject(DicomObject dicomObject, File previewDirectory)
    {
        String previewId = ImageFileUtilities.getPreviewImageId(dicomObject);
        // Named by the preview id, not the SOP instance UID. renamePreviewFiles later moves it to
        // the UID-named file.
        return previewId == null ? null : new File(previewDirectory, previewId + SUFFIX);
    }

    /** Moves each Preview of the list into the series directory; a missing one is skipped. */
    public static void renamePreviewFiles(File seriesDirectory, List previews)
    {
        for (Iterator it = previews.iterator(); it.hasNext();) {
            Preview preview = (Preview) it.next();
            // A missing source is skipped without a log entry. Only a failed move of an existing
            // file is logged, and the loop continues.
            if (preview.getPreview().exists()
                    && !FileOperations.forceRename(preview.getPreview(), getPreviewFile(seriesDirectory, preview.getSopInstanceUid()))) {
                Log.error("Unable to move the preview " + preview.getPreview() + " to " + seriesDirectory);
            }
        }
    }

    public static File createTempPreviewFile(File targetLocationHint) throws IOException
    {
        // A null hint makes File.createTempFile use the system temporary directory.
        return File.createTempFile("preview", ".tmp", targetLocationHint); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
