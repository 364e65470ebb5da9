/*
 * Loads a stored preview image for a DICOM instance in the background and hands it to that
 * instance's image buffer. On the calling thread, the code reads the SOP instance UID and the
 * private preview id and checks that the preview file exists in the series directory. Only then is
 * a task queued on the default thread cache. That task reads the file, checks its preview id and
 * dimensions, rescales the pixels into a short buffer and, if the buffer accepts it, notifies the
 * series' change notifier about that image. DICOM, parse and I/O failures are logged rather than
 * thrown.
 */
package MelvaVo;

import Viewer.Imaging.Dataset.PixelArray;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.syrobex.lib.dicomtools.JdtUtil;
import com.syrobex.lib.dicomtools.PrivateElement;
import com.syrobex.lib.imaging.series.SeriesHeaderUtils;
import com.syrobex.tools.lib.concurrent.CallableUtilities;

import java.awt.image.Raster;
import java.io.File;
import java.io.IOException;

public class PreviewImageLoader {

    public static void loadPreviewImage(final DicomObject sopInstance, final File seriesDirectory,
            final CachingImageBuffer buffer, final ImageSeries context) {
        if (sopInstance == null) {
            return;
        }
        try {
            final String sopInstanceUidMayThrow = JdtUtil.getSopInstanceUidMayThrow(sopInstance);
            final String privateString = PrivateElement.getPrivateString(sopInstance,
                    PrivateElement.IMS_PREVIEW_IMAGE_ID);
            // A missing preview id means the instance references no preview, so nothing is loaded
            // and nothing is logged.
            if (privateString == null) {
                return;
            }
            final File previewFile = ImsPreviewFiles.getPreviewFile(seriesDirectory, sopInstanceUidMayThrow);
            if (!previewFile.exists()) {
                Log.warning(String.format("Failed to load preview image for SOP instance: %s. The SOP instance references a preview image but no corresponding preview image file exists in the series directory.", sopInstanceUidMayThrow));
            } else {
                // The task keeps its own final copies of the references it needs, because it runs
                // later on another thread.
                final Runnable task = new Runnable() {
                    private static final String FAILURE_MESSAGE = "Failed to load preview image of SOP instance: %s.";
                    private final String sopInstanceUid = sopInstanceUidMayThrow;
                    private final File previewImageFile = previewFile;
                    private final String previewId = privateString;
                    private final CachingImageBuffer targetBuffer = buffer;
                    private final ImageSeries imageContext = context;

                    @Override
                    public void run() {
                        final ImageCacheMemoryMonitor monitor = ImageCacheMemoryMonitor.getInstance();
                        // If the memory monitor no longer retains the target image by the time the
                        // task runs, nothing is read from disk.
                        if (!monitor.isRetained(this.targetBuffer.getImageId())) {
                            return;
                        }
                        try {
                            Log.debug("Loading preview image for SOP instance: " + this.sopInstanceUid);
                            final PreviewImage previewImage = ImageFileUtilities.loadImageData(this.previewImageFile);
                            // A file whose embedded preview id differs from the id in the DICOM
                            // header is rejected and logged.
                            if (!this.previewId.equals(previewImage.getPreviewId())) {
                                Log.error(this.describe(String.format("Expected preview id: %s, but was %s.",
                                        this.previewId, previewImage.getPreviewId())));
                                return;
                            }
                            // Previews whose getWidth and getHeight differ are rejected. getWidth
                            // is later passed to PixelImageBuffer as its last argument.
                            if (previewImage.getWidth() != previewImage.getHeight()) {
                                Log.error(this.describe("Require equal upsampling factors for the X and Y axes."));
                                return;
                            }
                            final int pixelValueShift = SeriesHeaderUtils.getPixelValueShift(
                                    this.imageContext.getSeriesHeader(), this.targetBuffer.getImageId());
                            final PixelImageBuffer preview = toPixelBuffer(previewImage, pixelValueShift);
                            // When setPreview returns false, the buffer did not take the preview,
                            // so it is released here. On success, listeners are told that this
                            // image id changed.
                            if (this.targetBuffer.setPreview(preview)) {
                                this.imageContext.getChangeNotifier().notifyImage(this.targetBuffer.getImageId());
                            } else {
                                preview.release();
                            }
                        } catch (ImageParseException e) {
                            Log.exception(this.describe("Error reading preview metadata."), e);
                        } catch (IOException e) {
                            Log.exception(this.describe("Error reading preview file from disk."), e);
                        }
                    }

                    private String describe(final String s) {
                        return String.format("Failed to load preview image of SOP instance: %s.", this.sopInstanceUid)
                                + " " + s;
                    }

                    // Reads the raster row by row into a zero-filled short buffer of width times
                    // height values, writing row i at offset i*width. Each row is scaled with
                    // getScaleX as the factor and getScaleY plus the pixel value shift as the
                    // offset.
                    public static PixelImageBuffer toPixelBuffer(final PreviewImage previewImage,
                            final int pixelValueShift) {
                        final Raster data = previewImage.getImage().getData();
                        final int width = data.getWidth();
                        final int height = data.getHeight();
                        final int[] row = new int[width];
                        final short[] scaledRow = new short[width];
                        final ShortPixelBuffer pixelBuffer = new PixelArray(width * height);
                        pixelBuffer.allocate();
                        pixelBuffer.fill((short) 0);
                        for (int i = 0; i < height; ++i) {
                            data.getPixels(0, i, width, 1, row);
                            scaleRow(row, scaledRow, previewImage.getScaleX(), previewImage.getScaleY()
                                    + pixelValueShift);
                            pixelBuffer.setPixelValues(scaledRow, 0, i * width, width);
                        }
                        return new PixelImageBuffer(width, height, pixelBuffer, pixelValueShift,
                                previewImage.getWidth());
                    }

                    // For non-negative results, adding 0.5 and truncating rounds to the nearest
                    // integer. For example, 100*2.0+10+0.5 = 210.5 becomes 210. The short cast
                    // keeps only the low 16 bits, so results outside the short range wrap.
                    private static void scaleRow(final int[] row, final short[] scaledRow, final double scale,
                            final double offset) {
                        for (int i = 0; i < row.length; ++i) {
                            scaledRow[i] = (short) (int) (row[i] * scale + offset + 0.5);
                        }
                    }
                };
                CallableUtilities.getDefaultThreadCache().execute(task);
            }
        } catch (DicomException e) {
            // This catch covers only the calling thread's reads of the UID and the private
            // element. The queued task's run method cannot throw DicomException, so no task is
            // involved here.
            Log.exception(
                    String.format(
                            "Failed to obtain required information to evaluate if a preview image must be loaded for SOP instance: %s",
                            JdtUtil.getSopInstanceUid(sopInstance)), e);
        }
    }
}
