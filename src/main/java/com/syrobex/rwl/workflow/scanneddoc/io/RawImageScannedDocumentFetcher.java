/*
 * Fetches one scanned file as a raw image from service 1 and stores it in temporary storage. The
 * result is a single-image ScannedDoc, or a warning document when the content is not an image.
 */
package com.syrobex.rwl.workflow.scanneddoc.io;

import com.google.common.collect.ImmutableList;
import com.syrobex.datamodels.scanneddocument.ScannedFileContent;
import com.syrobex.datamodels.scanneddocument.ScannedFileId;
import com.syrobex.datamodels.scanneddocument.ScannedFileInfo;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.rwl.workflow.scanneddoc.ScannedDoc;
import com.syrobex.rwl.workflow.scanneddoc.ScannedDoc.FormatCompatibility;
import com.syrobex.rwl.workflow.scanneddoc.util.ImageFile;
import com.syrobex.rwl.workflow.scanneddoc.util.ScannedDocUtils;
import com.syrobex.scanneddocservice.lib.ScannedDocumentService1;

import java.io.File;
import java.io.IOException;

public class RawImageScannedDocumentFetcher implements ScannedDocumentFetcher {

    /**
     * Service used to download file content by file id.
     */
    private final ScannedDocumentService1 mScannedDocumentService1;
    /**
     * Folder in which the downloaded image file is created.
     */
    private final File mTempStorage;

    public RawImageScannedDocumentFetcher(
            ScannedDocumentService1 scannedDocumentService1, File tempStorage) {
        mScannedDocumentService1 = scannedDocumentService1;
        mTempStorage = tempStorage;
    }

    @Override
    public ScannedDoc fetch(final ScannedFileInfo scannedFileInfo) throws IOException, ServiceException {
        final ScannedFileId fileId = scannedFileInfo.getFileId();

        // The expected size is shown in whole kilobytes by integer division, e.g. 2560 bytes logs
        // as 2 kb.
        DebugUtilities.printTrace("ScannedDoc: Downloading raw document " + fileId
                + ", raw mime type [" + scannedFileInfo.getMimeType() + "], "
                + "original filename: [" + scannedFileInfo.getFileName() + "], "
                + "expected file size: [" + (int) (scannedFileInfo.getFileSizeBytes() / 1024L) + " kb]...");

        final ScannedFileContent fileContent = mScannedDocumentService1.fetch(fileId);
        // The check uses the MIME type of the downloaded content, not the one in scannedFileInfo.
        if (!ScannedDocUtils.isImageMimeType(fileContent.getMimeType())) {
            DebugUtilities.printWarning("ScannedDoc: file with mimetype [" + fileContent.getMimeType()
                    + "] is not a displayable image.");
            // Non-image content is not written to disk; the caller gets the warning image marked
            // FORMAT_NOT_SUPPORTED.
            return new ScannedDoc(
                    ScannedDocUtils.getWarningImageFile(), scannedFileInfo, ScannedDoc.FormatCompatibility.FORMAT_NOT_SUPPORTED);
        }

        final ImageFile file =
                ScannedDocUtils.createImageFile(scannedFileInfo.getFileName(),
                        mTempStorage, fileContent);
        // The document holds exactly one image file, marked with IMAGE compatibility.
        return new ScannedDoc(ImmutableList.of(file), scannedFileInfo, ScannedDoc.FormatCompatibility.IMAGE);
    }

}
