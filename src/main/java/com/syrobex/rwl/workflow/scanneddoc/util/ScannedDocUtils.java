package com.syrobex.rwl.workflow.scanneddoc.util;

import FileUtilities.FileOperations;

import StringUtilities.StringCheck;

import com.google.common.io.Files;
import com.syrobex.datamodels.scanneddocument.ScannedFileContent;
import com.syrobex.datamodels.scanneddocument.ScannedFileId;
import com.syrobex.datamodels.scanneddocument.ScannedFileInfo;
import com.syrobex.lib.desktoputilities.util.ImageSize;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.rwl.util.ui.DefaultImageSize;
import com.syrobex.scanneddocservice.lib.ScannedDocumentService1;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.FileImageInputStream;

public final class ScannedDocUtils {

   private static         ImageFile mPlaceHolderImageFile;
   private static         ImageFile mWarningImageFile;

   public static final String UNKNOWN_MIME_EXTENSION = "tmp";

   /**
    * Returns true when an {@code ImageReader} is available for the given MIME type.
    */
   public static boolean isImageMimeType(String mimeType) {
      return ImageIO.getImageReadersByMIMEType(mimeType).hasNext();
   }

   /**
    * Reads image dimensions from the provided local image file, without decoding the entire
    * image. It will use the first available {@code ImageReader} for the given MIME type.
    * <p>
    * @param imageFile read image from there
    * @param mimeType the mime type of the image
    * @return the image size as provided from the image header
    * @throws IOException if the mime type has no available image readers, or an error occurs while
    * reading the dimensions
    */
   public static ImageSize readImageDimensionFromHeader(File imageFile, String mimeType)
         throws IOException {
      ensureMimeTypeIsDisplayable(mimeType);
      // Safe to take the first reader because the check above throws when none exists.
      ImageReader imageReader = ImageIO.getImageReadersByMIMEType(mimeType).next();
      try {
         FileImageInputStream inputStream = new FileImageInputStream(imageFile);
         try {
            imageReader.setInput(inputStream);
            // Only image index 0 is read, so multi-page formats report the first page's size.
            return new DefaultImageSize(imageReader.getWidth(0), imageReader.getHeight(0));
         } finally {
            inputStream.close();
         }
      } finally {
         imageReader.dispose();
      }
   }

   /**
    * Create a temporary file using the specified content and extension, and marks it for deletion
    * on exit. The extension can be passed with or without the leading "."
    */
   public static File createTempFile(String prefix, String extension, byte[] data, File baseFolder)
         throws IOException {
      // The original file name becomes the prefix and its extension the suffix, so the system can
      // pick an application by extension.
      File tempFile = File.createTempFile(prefix, addDotIfNeeded(extension), baseFolder);
      Files.write(data, tempFile);
      // Only the file is marked; it stays on disk until the JVM exits normally.
      tempFile.deleteOnExit();
      return tempFile;
   }

   /**
    * Creates a folder at the specified location. If there are any problems with the creation, this
    * method will fall back to a new folder in the system temp folder.
    */
   public static File createDirectory(File baseFolder, String subFolder) {
      try {
         return FileOperations.createDirectoryMayThrow(baseFolder, subFolder);
      } catch (IOException e) {
         DebugUtilities.printException(
               "ScannedDoc: Unable to create directory in " + baseFolder + ". Using system temp folder instead.", e);
         // Falls back instead of failing; only a failed system temp folder throws, as
         // IllegalStateException.
         return createSystemTempDir(subFolder);
      }
   }

   /**
    * Creates a unique temporary directory in the temporary folder, and marks it for deletion at
    * exit.
    */
   public static File createTempDirectory(File parentDirectory, String rootName) {
      try {
         File tempFolder = FileOperations.createUniqueTempDirectory(parentDirectory, rootName, "tmp");
         tempFolder.deleteOnExit();
         return tempFolder;
      } catch (IOException e) {
         DebugUtilities.printException("ScannedDoc: Unable to create temp directory in " + parentDirectory
               + ". Using system temp folder instead.", e);
         return createSystemTempDir(rootName);
      }
   }

   /**
    * Creates a callable that downloads the content of a raw file to a local temporary file.
    */
   public static Callable<RawFile> createDownloadRawDocumentCallable(
         final ScannedFileInfo scannedFileInfo,
         final ScannedDocumentService1 scannedDocumentService1,
         final File tempStorage) {
      return new Callable<RawFile>() {
         @Override
         public RawFile call()
               throws ServiceException, IOException {
            ScannedFileId scannedFileId = scannedFileInfo.getFileId();
            DebugUtilities.printTrace(
                  "ScannedDoc: Downloading raw document " + scannedFileId
                        + ", raw mime type [" + scannedFileInfo.getMimeType() + "], "
                        + "original filename: [" + scannedFileInfo.getFileName() + "], "
                        + "expected file size: [" + (int) (scannedFileInfo.getFileSizeBytes() / 1024) + " kb]..."
            );
            ScannedFileContent scannedFileContent = scannedDocumentService1.fetch(scannedFileId);
            File tempFile = ScannedDocUtils.createTempFile(
                  scannedFileInfo.getFileName(),
                  Files.getFileExtension(scannedFileInfo.getFileName()),
                  scannedFileContent.getData(),
                  tempStorage);
            DebugUtilities.printTrace("ScannedDoc: Successfully downloaded raw document "
                  + scannedFileId + " to temporary location : " + tempFile);
            return new RawFile(tempFile, scannedFileContent.getMimeType());
         }
      };
   }

   public static String guessFileExtensionFromMimeType(String mimeType) {
      int index = mimeType.indexOf('/');
      // Takes everything after the first slash: "image/png" gives "png", "image/svg+xml" gives
      // "svg+xml"; with no slash it gives "tmp".
      return index == -1 ? UNKNOWN_MIME_EXTENSION : mimeType.substring(index + 1);
   }

   public static ImageFile createImageFile(String fileName, File baseFolder, ScannedFileContent thumbnailScannedFileContent)
         throws IOException {
      // Checked before writing, so an undisplayable MIME type leaves no file on disk.
      ensureMimeTypeIsDisplayable(thumbnailScannedFileContent.getMimeType());
      File imageFile = createTempFile(
            fileName,
            Files.getFileExtension(fileName),
            thumbnailScannedFileContent.getData(),
            baseFolder);
      DebugUtilities.printTrace("ScannedDoc: image created on disk : " + imageFile);
      ImageSize imageSize = readImageDimensionFromHeader(imageFile, thumbnailScannedFileContent.getMimeType());
      return new ImageFile(imageFile, imageSize);
   }

   public static void ensureMimeTypeIsDisplayable(String mimeType)
         throws IOException {
      if (!isImageMimeType(mimeType)) {
         throw new IOException("mime type [" + mimeType + "] is not a supported image format.");
      }
   }

   private static File createSystemTempDir(String rootName) {
      try {
         File tempFolder = FileOperations.createUniqueTempDirectory(rootName, null);
         tempFolder.deleteOnExit();
         return tempFolder;
      } catch (IOException e) {
         throw new IllegalStateException(
               "ScannedDoc: Unable to create temp folder on workstation ! Disk is full ?", e);
      }
   }

   /**
    * Lazily created once and cached; synchronized so concurrent callers share one file. A failed
    * creation caches nothing and is retried on the next call.
    */
   public static synchronized ImageFile getPlaceHolderImageFile() {
      if (mPlaceHolderImageFile != null) {
         return mPlaceHolderImageFile;
      }
      mPlaceHolderImageFile = createImageFile(ImagePlaceHolderBuilder.getPlaceHolderImage());
      return mPlaceHolderImageFile;
   }

   public static synchronized ImageFile getWarningImageFile() {
      if (mWarningImageFile != null) {
         return mWarningImageFile;
      }
      mWarningImageFile = createImageFile(ImagePlaceHolderBuilder.getWarningImage());
      return mWarningImageFile;
   }

   /**
    * Written in PNG format despite the ".tmp" suffix, into the default system temp folder; returns
    * null when writing fails.
    */
   private static ImageFile createImageFile(BufferedImage bufferedImage) {
      try {
         File tempFile = File.createTempFile("TempImageFile", ".tmp");
         tempFile.deleteOnExit();

         ImageIO.write(bufferedImage, "png", tempFile);

         DefaultImageSize imageSize = new DefaultImageSize(bufferedImage.getWidth(), bufferedImage.getHeight());
         return new ImageFile(tempFile, imageSize);
      } catch (IOException e) {
         DebugUtilities.printException("Cannot create temporary image", e);
      }
      return null;
   }

   private static String addDotIfNeeded(String extension) {
      // A blank extension gives no suffix, and File.createTempFile then uses ".tmp".
      if (StringCheck.isStringBlank(extension)) {
         return "";
      } else if (extension.startsWith(".")) {
         return extension;
      }
      return "." + extension;
   }

}
