package MelvaVo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Properties;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

/**
 * Writes preview image data as a JPEG file.  The data is attached as <code>Properties</code>
 * in a comment marker of the JPEG metadata.
 */
public class PreviewImageWriter
{
   /** The version of this encoding. */
   private static final String PREVIEW_VERSION = "1.0";

   /** The JPEG compression quality. */
   private static final float JPEG_QUALITY = 0.85f;

   /**
    * Write a preview image to the stream using the default preview version.
    * @param src Image to write
    * @param target Stream the JPEG is written to
    * @see PreviewImage#getPreviewId
    */
   public static void writePreview(PreviewImage src, OutputStream target)
      throws IOException
   {
      writePreviewWithVersion(src, PREVIEW_VERSION, target);
   }

   /**
    * Write a preview image to the stream with the specified preview/encoding version.
    * @param src Image to write
    * @param version Version string for the preview version/encoding
    * @param target Stream the JPEG is written to
    * @see PreviewImage#getPreviewId
    */
   public static void writePreviewWithVersion(PreviewImage src, String version, OutputStream target)
      throws IOException
   {
      // Starts null so the finally block closes the stream only if it was created.
      ImageOutputStream ios = null;
      try
      {
         // Create the image stream.
         ios = new MemoryCacheImageOutputStream(target);

         // Create the image writer for JPEG.
         final ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();

         if(writer == null)
         {
            throw new IllegalStateException(String.format("Missing image writer for the %s format", "jpeg"));
         }

         // Create image writing parameters.
         ImageWriteParam param = createWriteParam(JPEG_QUALITY);

         // Built from the image itself, so the default metadata matches its color model.
         ImageTypeSpecifier its = new ImageTypeSpecifier(src.getImage());

         // Get the associated JPEG metadata.
         IIOMetadata metaData = writer.getDefaultImageMetadata(its, param);

         // The metadata is changed before writing, so the comment marker ends up in the output.
         addPreviewMetadata(src, version, metaData);

         // Then write out the image with the metadata.
         writer.setOutput(ios);
         // Passes no thumbnails.
         IIOImage iioImage = new IIOImage(src.getImage(), null, metaData);
         // Passes no stream metadata.
         writer.write(null, iioImage, param);
         // Flushes before close. Closing a MemoryCacheImageOutputStream does not close target,
         // which stays the caller's to close.
         ios.flush();
      }
      finally
      {
         if(ios != null)
         {
            ios.close();
         }
      }
   }

   /**
    * Add the preview data as a metadata property entry.
    */
   private static void addPreviewMetadata(
      PreviewImage src,
      String version,
      IIOMetadata metaData)
      throws IOException
   {
      // Add the preview metadata to the JPEG metadata set.
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      // Encoded as UTF-8, so a reader must decode the comment bytes as UTF-8.
      OutputStreamWriter writer = new OutputStreamWriter(byteStream, "UTF-8");

      Properties properties = createPreviewProperties(src, version);
      // The header comment marks this as a preview image.
      properties.store(writer, "IMS Preview Image");

      IIOMetadataNode root = (IIOMetadataNode) metaData.getAsTree(metaData.getNativeMetadataFormatName());

      // The native JPEG tree has a single markerSequence element, which holds the markers.
      IIOMetadataNode markers = (IIOMetadataNode)root.getElementsByTagName("markerSequence").item(0);

      // Store the properties in a JPEG comment marker.
      IIOMetadataNode comment = new IIOMetadataNode("com");
      // Appended after the existing markers.
      markers.appendChild(comment);
      // The raw property bytes become the comment marker's contents.
      comment.setUserObject(byteStream.toByteArray());

      // getAsTree returns a copy, so the change takes effect only once the tree is merged back.
      metaData.mergeTree(metaData.getNativeMetadataFormatName(), root);
   }

   private static Properties createPreviewProperties(PreviewImage src, String version)
   {
      Properties retVal = new Properties();


      retVal.setProperty("previewVersion", version);
      retVal.setProperty("previewId", src.getPreviewId());

      // These key names form the stored format, and readers look values up by them.
      putIntProperty("upsamplingFactorX", src.getWidth(), retVal);
      putIntProperty("upsamplingFactorY", src.getHeight(), retVal);

      putDoubleProperty("intensityScale", src.getScaleX(), retVal);
      putDoubleProperty("intensityOffset", src.getScaleY(), retVal);

      return retVal;
   }

   private static ImageWriteParam createWriteParam(float compression)
   {
      ImageWriteParam param = new JPEGImageWriteParam(null);
      // Explicit mode is required, or setCompressionQuality throws IllegalStateException. Quality
      // ranges from 0 to 1.
      param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
      param.setCompressionQuality(compression);
      return param;
   }

   private static void putIntProperty(String key, int val, Properties props)
   {
      props.setProperty(key, Integer.toString(val));
   }

   private static void putDoubleProperty(String key, double val, Properties props)
   {
      props.setProperty(key, Double.toString(val));
   }

}
