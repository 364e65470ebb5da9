/*
 * Static helpers for preview image files and the DICOM data that refers to them. Preview pixel
 * data is read from a file through PreviewImageReader and written through PreviewImageWriter.
 * Writing goes to a temporary file first, which is then renamed onto the target. The preview image
 * id is kept as a private string element on a DicomObject and can be read back or replaced.
 */
package MelvaVo;

import FileUtilities.FileOperations;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.syrobex.lib.dicomtools.JdtUtil;
import com.syrobex.lib.dicomtools.PrivateElement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.lang.math.IntRange;
import org.apache.commons.lang.math.Range;

public class ImageFileUtilities
{

  // 5 MB
  private static final long LARGE_FILE_THRESHOLD = 5 * 1024 * 1024;

  /**
   * Return true if a file with the specified size is a "large" file
   */
  public static boolean isLargeFile(long fileSize)
  {
    // A file of exactly 5 * 1024 * 1024 = 5,242,880 bytes already counts as large.
    return (fileSize >= LARGE_FILE_THRESHOLD);
  }

  /**
   * Return the smallest range that includes both ranges; a null maxRange returns pixelValueDomain
   */
  public static Range unionRange(Range pixelValueDomain, Range maxRange)
  {
    if (maxRange == null)
      return pixelValueDomain;
    // Example: domain 0..4095 and max range -1024..3071 give the union -1024..4095.
    int lower = Math.min(pixelValueDomain.getMinimumInteger(), maxRange.getMinimumInteger());
    int upper = Math.max(pixelValueDomain.getMaximumInteger(), maxRange.getMaximumInteger());
    return new IntRange(lower, upper);
  }

  public static PreviewImage loadImageData(File file) throws ImageParseException, IOException
  {
    InputStream in = null;
    // The stream is closed on every exit, including parse failures; errors from close are
    // swallowed so that they cannot hide the result or the original exception.
    try {
      in = new BufferedInputStream(new FileInputStream(file));
      return PreviewImageReader.readPreview(in);
    }
    finally {
      if (in != null) {
        try {
          in.close();
        }
        catch (IOException ignored) {
        }
      }
    }
  }

  public static void saveImageDataSafely(PreviewImage pixelData, File targetFile, File targetLocationHint) throws IOException
  {
    // The temp file is placed using the location hint, so the later rename can move it onto the
    // target.
    File tempFile = ImsPreviewFiles.createTempPreviewFile(targetLocationHint);
    boolean commitSuccessful = false;
    try {
      writeImageData(pixelData, tempFile);
      // If writing throws or forceRename returns false, the finally block deletes the temp file
      // and leaves the target as it was.
      commitSuccessful = FileOperations.forceRename(tempFile, targetFile);
    }
    finally {
      if (!commitSuccessful) {
        tempFile.delete();
      }
    }
  }

  private static void writeImageData(PreviewImage pixelData, File file) throws IOException
  {
    OutputStream out = null;
    try {
      out = new BufferedOutputStream(new FileOutputStream(file));
      PreviewImageWriter.writePreview(pixelData, out);
      // Closing explicitly lets a failed flush or close raise IOException to the caller; nulling
      // out then stops the finally block from closing the stream a second time.
      out.close();
      out = null;
    }
    finally {
      if (out != null) {
        try {
          out.close();
        }
        catch (IOException ignored) {
        }
      }
    }
  }

  public static String getPreviewImageId(DicomObject ds)
  {
    try {
      return PrivateElement.getPrivateString(ds, PrivateElement.IMS_PREVIEW_IMAGE_ID);
    }
    catch (DicomException e) {
      // A read failure is treated like an absent id, so callers only need to check for null.
      return null;
    }
  }

  public static void setPreviewImageId(DicomObject ds, String previewImageId) throws DicomException
  {
    new PrivateElement(JdtUtil.getTransferSyntax(ds), 1);
    PrivateElement.setPrivateString(ds, PrivateElement.IMS_PREVIEW_IMAGE_ID, previewImageId, true);
  }

}
