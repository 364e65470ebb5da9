/*
 * Handles a DICOM storage request by parsing the incoming dataset stream and transcoding it into a
 * part 10 file. store builds file meta information from the request and streams the data through a
 * SimpleDicomStreamParser. The parser's events write to a buffered temporary file and collect each
 * attribute's tag path. Once parsing is done, store moves the temporary file to a name derived
 * from the series and SOP instance UIDs. Failures are recorded through the event recorder and
 * raised as DicomServiceException with a processing-failure status.
 */
package com.syrobex.core.dicom.lib;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Collections2;
import com.google.inject.Inject;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.core.eventrecording.lib.InfoGranularity;
import com.syrobex.core.eventrecording.lib.InfrastructureDomain;
import com.syrobex.core.eventrecording.lib.PacsDomain;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Clock;
import java.time.Instant;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.io.DicomInputStream;
import org.dcm4che2.io.DicomOutputStream;
import org.dcm4che2.iod.module.general.SeriesAndInstanceReference;
import org.dcm4che2.net.Association;
import org.dcm4che2.net.DicomServiceException;
import org.dcm4che2.net.PDVInputStream;
import org.dcm4che2.net.Status;
import org.dcm4che2.util.CloseUtils;

/**
 * Writes each received instance to a temporary file, renames it to a per-series final file, and
 * answers success once the instance is in its final file.
 */
public class SimpleDicomFileStoreImpl implements SimpleDicomFileStore {

    private final EventRecorder mEventRecorder;
    private final Clock mClock;
    private final FileFactory mFileFactory;
    /**
     * Buffer size, in bytes, of the BufferedOutputStream placed in front of the temporary file.
     */
    private final int mBufferSize;
    /**
     * Runs the success response off the thread that called store.
     */
    private final Executor mExecutor;

    @Inject
    SimpleDicomFileStoreImpl(
        EventRecorderFactory factory,
        FileFactory fileFactory,
        @BufferSize int bufferSize,
        Clock clock,
        @ResponseExecutor Executor executor) {
        mEventRecorder = factory.newEventRecorder(getClass());
        mClock = clock;
        mFileFactory = fileFactory;
        mBufferSize = bufferSize;
        mExecutor = executor;
    }

    @Override
    public void store(
        Association association,
        final DicomObject request,
        PDVInputStream dataStream,
        String transferSyntaxUid,
        final DimseRspWriter dimseRspWriter) throws IOException {
        // Start time for every duration argument, each computed as mClock.millis() minus this
        // instant; a start at 1000 ms logged at 1250 ms reports 250 ms.
        Instant start = mClock.instant();
        String sopUid = request.getString(Tag.AffectedSOPInstanceUID);
        DicomObject fileMetaInfo = newFileMetaInfo(request, transferSyntaxUid, sopUid);
        mEventRecorder.info(
            "591cd1bc-95e5-4ed3-9d82-07b6c01cc4ea",
            "Received request to create a part 10 DICOM file for the following instance:\n{1}",
            mEventRecorder.newArgument("part 10", fileMetaInfo));
        // The temporary file is keyed by the SOP instance UID alone, because the series UID is not
        // known until the dataset has been parsed.
        File tempFile = mFileFactory.newTempFile(sopUid);
        FileOutputStream fos;
        try {
            // A temporary file that cannot be opened becomes a DicomServiceException carrying the
            // request, with the FileNotFoundException attached as its cause.
            fos = new FileOutputStream(tempFile);
        } catch (FileNotFoundException e) {
            DicomServiceException exception = new DicomServiceException(
                request, Status.ProcessingFailure, "Failed to open stream to temporary file");
            exception.initCause(e);
            throw exception;
        }
        DicomOutputStream dos = new DicomOutputStream(new BufferedOutputStream(fos, mBufferSize));
        DicomObject dicomObject;
        try {
            // Closing in finally flushes the buffer and releases the file handle whether parsing
            // succeeds or throws; an exception from tryStore propagates with no rename and no
            // response.
            dicomObject = tryStore(fileMetaInfo, dataStream, dos);
        } finally {
            CloseUtils.safeClose(dos);
        }
        // The series UID is read from the parsed dataset, so the final file name can only be
        // chosen after the whole stream has been read.
        String seriesUid = new SeriesAndInstanceReference(dicomObject).getSeriesInstanceUID();
        // A missing temporary file or a failed rename is recorded and then reported as a processing
        // failure, so no success response is sent.
        if (tempFile.exists()) {
            File finalFile = mFileFactory.newFinalFile(seriesUid, sopUid);
            // renameTo reports failure by returning false rather than throwing, which is why its
            // result is checked here.
            if (tempFile.renameTo(finalFile)) {
                mEventRecorder.info(
                    "91f3ac30-d6f2-469e-a915-49c0a284dfa6",
                    "Stored SOP {1} to file {2} in {3} ms",
                    mEventRecorder.newArgument(PacsDomain.sopInstanceUid, sopUid),
                    mEventRecorder.newArgument(InfrastructureDomain.file, finalFile.getAbsolutePath()),
                    mEventRecorder.newArgument(InfrastructureDomain.duration, mClock.millis() - start.toEpochMilli(), TimeUnit.MILLISECONDS));
            } else {
                mEventRecorder.info(
                    "86eb0bbb-285f-4fb2-8283-d5b5c396448c",
                    "Unable to move SOP {1} from temporary file {2} to final file {3}. "
                        + "Transfer took {4} ms",
                    mEventRecorder.newArgument(PacsDomain.sopInstanceUid, sopUid),
                    mEventRecorder.newArgument(InfrastructureDomain.file, tempFile.getAbsolutePath()),
                    mEventRecorder.newArgument(InfrastructureDomain.file, finalFile.getAbsolutePath()),
                    mEventRecorder.newArgument(InfrastructureDomain.duration, mClock.millis() - start.toEpochMilli(), TimeUnit.MILLISECONDS));
                throw new DicomServiceException(
                    request, Status.ProcessingFailure, "Failed to move temporary file to final file");
            }
        } else {
            mEventRecorder.info(
                "395f7a2b-a544-4457-bbca-78b837f450d8",
                "Failed to stored SOP {1}. Time elapsed {2} ms",
                mEventRecorder.newArgument(PacsDomain.sopInstanceUid, sopUid),
                mEventRecorder.newArgument(InfrastructureDomain.duration, mClock.millis() - start.toEpochMilli(), TimeUnit.MILLISECONDS));
            throw new DicomServiceException(
                request, Status.ProcessingFailure, "Temporary file missing after writing");
        }
        // The response is queued only after the file reached its final name, and store returns
        // without waiting for it to be written.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    dimseRspWriter.writeSuccess();
                } catch (Exception e) {
                    // failures to write the response are ignored
                }
            }
        });
    }

    @Override
    public void associationClosed(Association association) {
    }

    /**
     * Passes the meta information to the events before parsing starts, then lets the parser drive
     * the rest of the stream into them. It returns the dataset built during parsing, with the meta
     * elements added. The collected tag paths are logged only at minutia granularity.
     */
    private DicomObject tryStore(
        DicomObject fileMetaInfo, PDVInputStream dataStream, DicomOutputStream dos) throws IOException {
        // Decodes with the transfer syntax held in the meta information, which is the syntax
        // passed to store.
        DicomInputStream stream = new DicomInputStream(dataStream, fileMetaInfo.getString(Tag.TransferSyntaxUID));
        final StringBuilder paths = new StringBuilder();
        DicomParserEvents newFileStorageEvents = newFileStorageEvents(dos, paths);
        newFileStorageEvents.handleFileMetaInfo(fileMetaInfo);
        stream.setHandler(new SimpleDicomStreamParser(newFileStorageEvents));
        DicomObject dicomObject = stream.readDicomObject();
        mEventRecorder.tag(InfoGranularity.minutia).info(
            "c54b2ff6-099d-4dcb-91cc-6041e5f0721a",
            "Extracted path document is:\n{1}",
            mEventRecorder.newArgument("paths", paths.toString()));
        // Copies the file meta elements into the returned dataset, so the caller sees the meta
        // group and the dataset in one object.
        Iterator<DicomElement> metainfo = fileMetaInfo.fileMetaInfoIterator();
        while (metainfo.hasNext()) {
            dicomObject.add(metainfo.next());
        }
        return dicomObject;
    }

    /**
     * Wraps a path collector that also appends each attribute's path to the builder, as one
     * bracketed line of lowercase hex tags separated by spaces; a path of 8 and 4096 appears as
     * "[8 1000]".
     */
    private DicomParserEvents newFileStorageEvents(DicomOutputStream dos, final StringBuilder paths) {
        final Function<Integer, String> toHex = new Function<Integer, String>() {
            @Override
            public String apply(Integer input) {
                return Integer.toHexString(input);
            }
        };
        return new DicomTranscodingEvents(new TagPathCollectorImpl() {
            @Override
            public List<Integer> startAttribute(int tag, boolean isPrivateData, boolean isPrivateCreator) {
                List<Integer> path = super.startAttribute(tag, isPrivateData, isPrivateCreator);
                paths.append("\n[" + Joiner.on(' ').join(Collections2.transform(path, toHex)) + "]");
                return path;
            }
        }, dos);
    }

    /**
     * Fills standard file meta information from the request's affected SOP class UID, the given
     * instance UID and the given transfer syntax.
     */
    private static DicomObject newFileMetaInfo(DicomObject storeRequest, String transferSyntaxUid, String sopUid) {
        DicomObject fileMetaInfo = new BasicDicomObject();
        fileMetaInfo.initFileMetaInformation(storeRequest.getString(Tag.AffectedSOPClassUID), sopUid, transferSyntaxUid);
        return fileMetaInfo;
    }
}
