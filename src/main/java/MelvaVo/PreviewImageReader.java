/*
 * Decodes a JPEG preview and its settings. The image is read with ImageIO's JPEG reader, then the
 * first COM comment marker in the native metadata is parsed as UTF-8 Java properties.
 * validateVersion requires a previewVersion with major 1, getRequiredProperty enforces non-blank
 * text fields, and the parse helpers turn number format errors into ImageParseException. The
 * fields feed a RenderedImageBuilder whose result is returned, and the class holds no state.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;

/**
 * Parser for thumbnail images.
 */
public class PreviewImageReader
{
   /**
    * Format name passed to ImageIO to look up the reader.
    */
   private static final String FORMAT = "jpeg";
   private static final String MISSING_PREVIEW_VERSION = "Missing mandatory preview version.";
   private static final String MISSING_PREVIEW_IDENTIFIER = "Missing mandatory preview identifier.";
   private static final String PREVIEW_VERSION_KEY = "previewVersion";
   private static final String PREVIEW_FILENAME_KEY = "previewId";
   private static final String UPSAMPLING_FACTOR_X_KEY = "upsamplingFactorX";
   private static final String UPSAMPLING_FACTOR_Y_KEY = "upsamplingFactorY";
   private static final String INTENSITY_SCALE = "intensityScale";
   private static final String INTENSITY_OFFSET = "intensityOffset";

   /**
    * Parse a preview image with a possible embedded metadata.
    * 
    * @param inputStream image input stream
    * @return the parsed preview image
    * @throws ImageParseException thrown in case of parsing error
    * @throws IOException thrown in case of I/O error
    */
   public static PreviewImage readPreview(InputStream inputStream) throws ImageParseException, IOException
   {
      ImageInputStream imageStream = null;
      try
      {
         // Buffers the caller's stream in memory so the reader can seek; closing it in the finally
         // frees that cache and leaves the caller's stream open for the caller to close.
         imageStream = new MemoryCacheImageInputStream(inputStream);
         RenderedImageBuilder imageBuilder = new RenderedImageBuilder();

         ImageReader imageReader = ImageIO.getImageReadersByFormatName(FORMAT).next();
         if (imageReader == null)
         {
            throw new IllegalStateException(String.format("Missing image reader for the %s format", FORMAT));
         }
         // Only the first reader found for the format is used.
         imageReader.setInput(imageStream);

         // Read the image.
         RenderedImage image = imageReader.readAsRenderedImage(0, null);
         imageBuilder.setImage(image);

         // Read the metadata.
         IIOMetadata metadata = imageReader.getImageMetadata(0);
         // Metadata of image 0 is read after the image; a missing marker or an empty comment fails
         // here with IOException before any property is checked.
         Properties commentProperties = readCommentProperties(metadata);
         // The version is checked before the other properties, so an unsupported version is
         // reported even when other keys are missing.
         validateVersion(commentProperties);

         // previewId maps to the file name, upsamplingFactorX and upsamplingFactorY to columns and
         // rows, and intensityScale and intensityOffset to the builder's scale X and scale Y
         // setters.
         imageBuilder.setFileName(getRequiredProperty(PREVIEW_FILENAME_KEY, commentProperties, MISSING_PREVIEW_IDENTIFIER));
         // A missing upsampling key yields null, which Integer.parseInt rejects with
         // NumberFormatException, so it surfaces as ImageParseException.
         imageBuilder.setColumns(getIntProperty(UPSAMPLING_FACTOR_X_KEY, commentProperties));
         imageBuilder.setRows(getIntProperty(UPSAMPLING_FACTOR_Y_KEY, commentProperties));
         imageBuilder.setScaleX(getDoubleProperty(INTENSITY_SCALE, commentProperties));
         imageBuilder.setScaleY(getDoubleProperty(INTENSITY_OFFSET, commentProperties));

         return imageBuilder.build();
      }
      finally
      {
         if (imageStream != null)
         {
            imageStream.close();
         }
      }
   }

   /**
    * For example 1.4 passes, 2.0 fails the major check, and 1 or 1.2.3 fail the pattern; a major
    * too large for int, such as 99999999999.0, fails in parseIntValue.
    */
   private static void validateVersion(Properties props) throws ImageParseException
   {
      String value = getRequiredProperty(PREVIEW_VERSION_KEY, props, MISSING_PREVIEW_VERSION);
      if (!value.matches("^\\d+\\.\\d+$"))
      {
         throw new ImageParseException("Invalid preview version format");
      }

      // The pattern above already guarantees exactly one dot, so the split on a literal dot yields
      // two digit strings.
      String[] parts = value.split("\\" + '.');
      if (parts.length != 2)
      {
         throw new ImageParseException("Invalid preview version value format: " + value);
      }

      int major = parseIntValue(parts[0]);
      if (major != 1)
      {
         throw new ImageParseException(String.format("Unsupported preview image major version: %d.", major));
      }
   }

   private static String getRequiredProperty(String key, Properties props, String errorMessage) throws ImageParseException
   {

      String value = props.getProperty(key);
      if (StringCheck.isStringBlank(value))
      {
         throw new ImageParseException(errorMessage);
      }
      return value;
   }

   private static Properties readCommentProperties(IIOMetadata metadata) throws IOException
   {
      // Read the comment node from the marker sequence.
      IIOMetadataNode node = (IIOMetadataNode)metadata.getAsTree(metadata.getNativeMetadataFormatName());
      // Only the first markerSequence, and inside it the first com node, are read; later comment
      // markers are ignored.
      node = (IIOMetadataNode)node.getElementsByTagName("markerSequence").item(0);
      if (node == null)
      {
         throw new IOException("Missing marker sequence node");
      }
      node = (IIOMetadataNode)node.getElementsByTagName("com").item(0);
      if (node == null)
      {
         throw new IOException("Missing comment marker");
      }


      // The JPEG native tree stores the raw comment bytes as the node's user object.
      byte[] data = (byte[])node.getUserObject();
      if (data == null || data.length == 0)
      {
         throw new IOException("Empty COM node");
      }

      // Load the properties from the comment data.
      ByteArrayInputStream dataStream = new ByteArrayInputStream(data);
      InputStreamReader inputStreamReader = new InputStreamReader(dataStream, "UTF-8");

      Properties props = new Properties();
      // Standard Properties syntax applies, so lines look like previewVersion=1.0, and a repeated
      // key keeps its last value.
      props.load(inputStreamReader);
      return props;
   }

   /**
    * Wraps NumberFormatException so callers see only ImageParseException; trailing spaces also
    * fail, as in "4 ".
    */
   private static int parseIntValue(String value) throws ImageParseException
   {
      try
      {
         return Integer.parseInt(value);
      }
      catch (NumberFormatException e)
      {
         throw new ImageParseException("Error parsing integer value.", e);
      }
   }

   /**
    * Double.parseDouble accepts forms such as 1.5, 1e3 and NaN; text it rejects becomes
    * ImageParseException.
    */
   private static double parseDoubleValue(String value) throws ImageParseException
   {
      try
      {
         return Double.parseDouble(value);
      }
      catch (NumberFormatException e)
      {
         throw new ImageParseException("Error parsing double value.", e);
      }
   }

   private static int getIntProperty(String key, Properties props) throws ImageParseException
   {
      return parseIntValue(props.getProperty(key));
   }

   private static double getDoubleProperty(String key, Properties props) throws ImageParseException
   {
      return parseDoubleValue(props.getProperty(key));
   }
}
