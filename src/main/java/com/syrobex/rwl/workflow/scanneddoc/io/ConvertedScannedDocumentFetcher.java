/*
 * Fetches a scanned file as images. It asks the service to convert it to jpg or png under a pixel
 * cap, parses the returned stream into fragments stored under temp storage, and reassembles those
 * into whole files. Each file is then wrapped as an ImageFile using dimensions read from its
 * header. A conversion failure during parsing falls back to RawImageScannedDocumentFetcher, and an
 * unreadable image header yields a warning-image ScannedDoc marked FORMAT_NOT_SUPPORTED instead of
 * an exception.
 */
package com.syrobex.rwl.workflow.scanneddoc.io;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.syrobex.datamodels.scanneddocument.ScannedDocumentConversionParameters;
import com.syrobex.datamodels.scanneddocument.ScannedFileId;
import com.syrobex.datamodels.scanneddocument.ScannedFileInfo;
import com.syrobex.lib.desktoputilities.util.ImageSize;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.rwl.workflow.scanneddoc.ScannedDoc;
import com.syrobex.rwl.workflow.scanneddoc.util.ImageFile;
import com.syrobex.rwl.workflow.scanneddoc.util.MimeTypeFile;
import com.syrobex.rwl.workflow.scanneddoc.util.ScannedDocUtils;
import com.syrobex.scanneddocservice.lib.ScannedDocumentConversionServiceException;
import com.syrobex.scanneddocservice.lib.ScannedDocumentService2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

/**
 * Convert the original scanned document into images. The conversion is done on the scanned document server. The
 * scanned document original format can be anything. The target format is one of the common image formats.
 *
 */
public class ConvertedScannedDocumentFetcher implements ScannedDocumentFetcher {

    /**
     * List of output formats the conversion service may produce.
     */
    private static final List TARGET_IMAGE_TYPES = ImmutableList.of("jpg", "png");
    /**
     * Pixel cap sent with every conversion request, for example one 1000 by 1000 image. The
     * parameters holding it are built once per fetcher and reused for every fetch.
     */
    private static final Integer MAXIMUM_PIXELS_VALUE = new Integer(1000000);
    private final ScannedDocumentService2 mScannedDocumentService2;
    private final ScannedDocumentConversionParameters mConversionParameters;
    private final File mTempStorage;

    public ConvertedScannedDocumentFetcher(ScannedDocumentService2 scannedDocumentService2, File tempStorage) {
        mScannedDocumentService2 = scannedDocumentService2;
        mTempStorage = tempStorage;
        mConversionParameters = createDefaultConversionParameters();
    }

    public ScannedDoc fetch(ScannedFileInfo scannedFileInfo) throws IOException, ServiceException {

        final ScannedFileId fileId = scannedFileInfo.getFileId();

        // The size is logged in whole kilobytes by dividing by 1024, for example 2,560,000 bytes
        // logs as 2500 kb.
        DebugUtilities.printTrace("ScannedDoc: downloading and converting document as an image " + fileId +
                ", raw mime type [" + scannedFileInfo.getMimeType() + "], "
                + "original filename: [" + scannedFileInfo.getFileName() + "], "
                + "expected file size: [" + (int) (scannedFileInfo.getFileSizeBytes() / 1024) + " kb]...");

        InputStream stream = mScannedDocumentService2.convertAndFetch(
                fileId, TARGET_IMAGE_TYPES, mConversionParameters);
        ScannedFileFragmentStreamParser parser = new ScannedFileFragmentStreamParser(
                scannedFileInfo, stream, mTempStorage);

        List scannedFileFragments = Lists.newArrayList();
        try {
            scannedFileFragments = parser.parse();
        } catch (ScannedDocumentConversionServiceException e) {
            DebugUtilities.printException(
                    "Error while converting scanned document " + fileId
                            + ". Trying to recover by downloading the raw version instead", e);
            // The fallback uses a new raw fetcher with the same service and temp storage, and its
            // result or exception becomes this call's result.
            return new RawImageScannedDocumentFetcher(
                    mScannedDocumentService2, mTempStorage).fetch(scannedFileInfo);
        }

        // The fragments are regrouped into complete files, and the logged count is the number of
        // files rather than fragments.
        List scannedFiles = ScannedFileFragmentAssembler.reassembleAllFragments(scannedFileFragments);

        DebugUtilities.printTrace(
                "ScannedDoc: Successfully downloaded and assembled fragments into "
                        + scannedFiles.size() + " files.");
        return buildScannedDoc(scannedFiles, scannedFileInfo);
    }

    // Implementation
    // ================================================================================================================

    private static ScannedDoc buildScannedDoc(List scannedFiles, ScannedFileInfo fileInfo) {
        // One unreadable header discards every converted image, not just the bad one, and the
        // whole document becomes the warning image.
        try {
            List imageFiles = createImageFiles(scannedFiles);
            return new ScannedDoc(imageFiles, fileInfo, ScannedDoc.FormatCompatibility.IMAGE);
        } catch (IOException e) {
            DebugUtilities.printException("Converted image format not supported for " + fileInfo.getFileId(), e);
            return new ScannedDoc(ScannedDocUtils.getWarningImageFile(), fileInfo,
                    ScannedDoc.FormatCompatibility.FORMAT_NOT_SUPPORTED);
        }
    }

    /**
     * Keeps the assembler's file order, reading each header with that file's own mime type so the
     * dimensions can be taken without decoding the whole image.
     */
    private static List createImageFiles(List scannedFiles) throws IOException {
        List imageFiles = Lists.newArrayList();
        for (Iterator iter = scannedFiles.iterator(); iter.hasNext();) {
            MimeTypeFile scannedFile = (MimeTypeFile) iter.next();
            final ImageSize imageSize = ScannedDocUtils.readImageDimensionFromHeader(
                    scannedFile.getFile(), scannedFile.getMimeType());
            imageFiles.add(new ImageFile(scannedFile.getFile(), imageSize));
        }
        return imageFiles;
    }

    private static ScannedDocumentConversionParameters createDefaultConversionParameters() {
        final ScannedDocumentConversionParameters parameters = new ScannedDocumentConversionParameters();
        parameters.setProperty(ScannedDocumentConversionParameters.MaximumPixels, MAXIMUM_PIXELS_VALUE);
        return parameters;
    }

}
