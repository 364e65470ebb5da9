/*
 * Drives a DICOM file store end to end without a network: each test encodes a data set into bytes
 * and hands them to store through a PDVInputStream, together with a request that carries the
 * affected SOP class and instance. Each test then checks the resulting file, the success counter
 * or the thrown failure. The store is built with a file factory that returns one fixed temporary
 * file and puts final files in a chosen folder, so a test can make either step fail on purpose.
 * Success is counted through a response writer, while any processing-failure response sent through
 * that writer throws and fails the test.
 */
package com.syrobex.core.dicom.lib;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.common.utilities.lib.CommonStructures.AtlasVersion;
import com.syrobex.common.utilities.lib.IdGenerator;
import com.syrobex.common.utilities.lib.LocalHost;
import com.syrobex.common.utilities.lib.ProcessId;
import com.syrobex.common.utilities.lib.Protobufs;
import com.syrobex.common.utilities.lib.ThisApplication;
import com.syrobex.core.eventrecording.lib.BaseEventRecorderModule;
import com.syrobex.core.eventrecording.lib.EventRecordingToolsModule;
import com.syrobex.core.eventrecording.lib.PrintEverythingLogEventPolicyModule;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Path;
import java.time.Clock;
import java.util.concurrent.atomic.AtomicInteger;

import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.TransferSyntax;
import org.dcm4che2.data.UID;
import org.dcm4che2.data.VR;
import org.dcm4che2.io.DicomInputStream;
import org.dcm4che2.io.DicomOutputStream;
import org.dcm4che2.net.DicomServiceException;
import org.dcm4che2.net.PDVInputStream;
import org.dcm4che2.net.Status;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SimpleDicomFileStoreImplTest {

    /**
     * Affected SOP class of every request; the first test expects it to be copied into the stored
     * file's meta header as the media storage SOP class.
     */
    private static final String SOP_CLASS = "1.2.840.10008.5.1.4.1.1.7";
    /**
     * Instance UID used in the request, in the temporary file name and in the final file name.
     */
    private static final String SOP_INSTANCE = "1.2.3.4.5.6";
    /**
     * Series UID put in the data sets; the final file name starts with it, so the store must read
     * it from the received data.
     */
    private static final String SERIES = "1.2.3.4.5";

    /**
     * A fresh folder for each test, holding both temporary and final files unless a test points
     * the final files elsewhere.
     */
    @TempDir
    Path mDir;

    /**
     * Counts writeSuccess calls on writers from newWriter; the tests expect 1 after a stored
     * instance and 0 after a failure.
     */
    private final AtomicInteger mSuccesses = new AtomicInteger();

    @Test
    void storesTheReceivedDatasetAsAPart10FileOfItsSeriesAndAnswersSuccess() throws Exception {
        // A data set as it comes from the network, with a sequence, a private block and a value
        // longer than the transcoding buffer.
        DicomObject dataset = new BasicDicomObject();
        dataset.putString(Tag.SeriesInstanceUID, VR.UI, SERIES);
        DicomObject item = new BasicDicomObject();
        item.putString(Tag.ReferencedSOPInstanceUID, VR.UI, "1.2.3.9");
        // One nested item, so the stored file must keep the sequence structure intact.
        dataset.putSequence(Tag.ReferencedSOPSequence, VR.SQ).addDicomObject(item);
        // Odd group 0009 is a private group; element 0010 reserves the block that (0009,1010)
        // below belongs to.
        dataset.putString(0x00090010, VR.LO, "ACME");
        dataset.putBytes(0x00091010, VR.OB, new byte[] { 1, 2, 3, 4 });
        // The byte cast makes each value i mod 256, so a lost or shifted byte anywhere in the
        // 20000 changes the compared array.
        byte[] pixels = new byte[20000];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (byte) i;
        }
        dataset.putBytes(Tag.PixelData, VR.OW, pixels);
        ByteArrayOutputStream network = new ByteArrayOutputStream();
        // Written without a file meta header, as a data set arrives over the network, and in the
        // same syntax that is named in the store call.
        new DicomOutputStream(network).writeDataset(dataset, TransferSyntax.ImplicitVRLittleEndian);

        // The temporary file is named after the instance so that the test can later check it no
        // longer exists once the store has moved it into place.
        newStore(mDir.resolve(SOP_INSTANCE + ".tmp").toFile()).store(null, newRequest(),
                new PDVInputStream(new ByteArrayInputStream(network.toByteArray())), UID.ImplicitVRLittleEndian,
                newWriter());

        assertEquals(1, mSuccesses.get());
        assertFalse(mDir.resolve(SOP_INSTANCE + ".tmp").toFile().exists());
        DicomObject stored;
        // The final name is the series UID, an underscore and the instance UID, which shows that
        // the store passes the series UID as the first argument of newFinalFile.
        try (InputStream in = new FileInputStream(mDir.resolve(SERIES + "_" + SOP_INSTANCE + ".dcm").toFile())) {
            stored = new DicomInputStream(in).readDicomObject();
        }
        // Meta header and data set attributes are read back as one object, so both are checked on
        // the same object.
        assertEquals(SOP_CLASS, stored.getString(Tag.MediaStorageSOPClassUID));
        assertEquals(SOP_INSTANCE, stored.getString(Tag.MediaStorageSOPInstanceUID));
        // The file keeps the transfer syntax that the data set was received in.
        assertEquals(UID.ImplicitVRLittleEndian, stored.getString(Tag.TransferSyntaxUID));
        assertEquals(SERIES, stored.getString(Tag.SeriesInstanceUID));
        assertEquals("1.2.3.9", stored.getNestedDicomObject(Tag.ReferencedSOPSequence).getString(Tag.ReferencedSOPInstanceUID));
        assertEquals("ACME", stored.getString(0x00090010));
        assertArrayEquals(new byte[] { 1, 2, 3, 4 }, stored.get(0x00091010).getBytes(false));
        assertArrayEquals(pixels, stored.get(Tag.PixelData).getBytes(false));
    }

    @Test
    void failsWithAProcessingFailureResponseWhenTheTemporaryFileCannotBeOpened() {
        // The temporary file is a folder, which cannot be opened for writing.
        DicomServiceException e = assertThrows(DicomServiceException.class, () -> newStore(mDir.toFile())
                .store(null, newRequest(), new PDVInputStream(new ByteArrayInputStream(new byte[0])),
                        UID.ImplicitVRLittleEndian, newWriter()));

        // The failure reaches the caller only through the exception's command, which carries
        // ProcessingFailure and the affected instance UID; a call to writeProcessingFailure would
        // have thrown an AssertionError, which assertThrows would report as the wrong exception
        // type.
        assertEquals(Status.ProcessingFailure, e.getCommand().getInt(Tag.Status));
        assertEquals(SOP_INSTANCE, e.getCommand().getString(Tag.AffectedSOPInstanceUID));
        assertEquals(0, mSuccesses.get());
    }

    @Test
    void failsWithAProcessingFailureResponseWhenTheInstanceCannotBeMovedToItsFinalFile() throws Exception {
        // Only the series UID is needed, because the final file name is built from it and the move
        // is the step that must fail.
        DicomObject dataset = new BasicDicomObject();
        dataset.putString(Tag.SeriesInstanceUID, VR.UI, SERIES);
        ByteArrayOutputStream network = new ByteArrayOutputStream();
        new DicomOutputStream(network).writeDataset(dataset, TransferSyntax.ImplicitVRLittleEndian);

        // The final file's folder does not exist, so the rename fails.
        DicomServiceException e = assertThrows(DicomServiceException.class, () -> newStore(
                mDir.resolve(SOP_INSTANCE + ".tmp").toFile(), mDir.resolve("missing")).store(null, newRequest(),
                        new PDVInputStream(new ByteArrayInputStream(network.toByteArray())),
                        UID.ImplicitVRLittleEndian, newWriter()));

        assertEquals(Status.ProcessingFailure, e.getCommand().getInt(Tag.Status));
        // A failed move must not also be answered as success.
        assertEquals(0, mSuccesses.get());
    }

    @Test
    void writesTheAttributesAfterANestedSequenceInAnUnknownSequenceInTheReceivedSyntax() throws Exception {
        // A private sequence received as UN of undefined length, itself in implicit VR, holding a
        // sequence, then an attribute in the explicit VR of the stream.
        ByteBuffer network = ByteBuffer.allocate(128).order(ByteOrder.LITTLE_ENDIAN);
        // Explicit VR little-endian layout for LO: group and element as two shorts, the two-letter
        // VR, a 2-byte length of 4, then the four value bytes.
        network.putShort((short) 0x0009).putShort((short) 0x0010).put("LO".getBytes()).putShort((short) 4).put("ACME".getBytes());
        // UN takes two reserved zero bytes and a 4-byte length; -1 writes 0xFFFFFFFF, the
        // undefined length, so its contents run until a sequence delimiter.
        network.putShort((short) 0x0009).putShort((short) 0x1010).put("UN".getBytes()).putShort((short) 0).putInt(-1);
        // An item (FFFE,E000) of undefined length opens the UN value's content.
        network.putShort((short) 0xFFFE).putShort((short) 0xE000).putInt(-1);
        // Inside the UN value the encoding is implicit VR, so this element has no VR field, only
        // its tag and an undefined 4-byte length, which makes it a nested sequence.
        network.putShort((short) 0x0009).putShort((short) 0x1011).putInt(-1);
        // (FFFE,E0DD) with length 0 closes the nested sequence, the following (FFFE,E00D) closes
        // the item, and the second E0DD closes the UN sequence.
        network.putShort((short) 0xFFFE).putShort((short) 0xE0DD).putInt(0);
        network.putShort((short) 0xFFFE).putShort((short) 0xE00D).putInt(0);
        network.putShort((short) 0xFFFE).putShort((short) 0xE0DD).putInt(0);
        // After the UN value the reader must be back in explicit VR; the series UID has 9
        // characters plus a NUL pad, which gives the even length 10.
        network.putShort((short) 0x0020).putShort((short) 0x000E).put("UI".getBytes()).putShort((short) 10)
                .put((SERIES + "\0").getBytes());

        // network.position() is 82 here (12 + 12 + 5 × 8 + 18), so only the written bytes are
        // passed, not the rest of the 128-byte buffer.
        newStore(mDir.resolve(SOP_INSTANCE + ".tmp").toFile()).store(null, newRequest(),
                new PDVInputStream(new ByteArrayInputStream(network.array(), 0, network.position())),
                UID.ExplicitVRLittleEndian, newWriter());

        DicomObject stored;
        try (InputStream in = new FileInputStream(mDir.resolve(SERIES + "_" + SOP_INSTANCE + ".dcm").toFile())) {
            stored = new DicomInputStream(in).readDicomObject();
        }
        // Finding the series UID, and the file named from it, shows that the store read past the
        // nested sequence and resumed explicit VR correctly.
        assertEquals(SERIES, stored.getString(Tag.SeriesInstanceUID));
    }

    private SimpleDicomFileStoreImpl newStore(final File tempFile) {
        return newStore(tempFile, mDir);
    }

    /**
     * The file factory ignores the prefix and returns tempFile every time, and it names final
     * files scpId_sopInstanceUid.dcm inside finalFolder. Runnable::run runs each handed task on
     * the calling thread, so the store's work is finished when store returns.
     */
    private SimpleDicomFileStoreImpl newStore(final File tempFile, final Path finalFolder) {
        return new SimpleDicomFileStoreImpl(newEventRecorderFactory(), new SimpleDicomFileStore.FileFactory() {
            @Override
            public File newTempFile(String prefix) {
                return tempFile;
            }

            @Override
            public File newFinalFile(String scpId, String sopInstanceUid) {
                return finalFolder.resolve(scpId + "_" + sopInstanceUid + ".dcm").toFile();
            }
        }, 4096, Clock.systemUTC(), Runnable::run);
    }

    /**
     * Holds only the affected SOP class and instance UIDs; the meta header's SOP values and the
     * failure's instance UID are checked against these.
     */
    private static DicomObject newRequest() {
        DicomObject request = new BasicDicomObject();
        request.putString(Tag.AffectedSOPClassUID, VR.UI, SOP_CLASS);
        request.putString(Tag.AffectedSOPInstanceUID, VR.UI, SOP_INSTANCE);
        return request;
    }

    /**
     * Counts successes into mSuccesses and turns any processing-failure response into a test
     * failure.
     */
    private DimseRspWriter newWriter() {
        return new DimseRspWriter() {
            @Override
            public void writeSuccess() {
                mSuccesses.incrementAndGet();
            }

            @Override
            public void writeProcessingFailure(String message) {
                throw new AssertionError(message);
            }
        };
    }

    /**
     * Builds a working event recorder factory from the event recording modules. The extra module
     * supplies what those modules inject: untargeted bindings for IdGenerator and Protobufs, a
     * process id, a host name and this application's version.
     */
    private static EventRecorderFactory newEventRecorderFactory() {
        return Guice.createInjector(new BaseEventRecorderModule(), new EventRecordingToolsModule(),
                new PrintEverythingLogEventPolicyModule(), new AbstractModule() {
                    @Override
                    protected void configure() {
                        bind(IdGenerator.class);
                        bind(Protobufs.class);
                        bindConstant().annotatedWith(ProcessId.class).to(4242);
                        bindConstant().annotatedWith(LocalHost.class).to("localhost");
                        bind(AtlasVersion.class).annotatedWith(ThisApplication.class)
                                .toInstance(AtlasVersion.newBuilder().setLabel("1.0").build());
                    }
                }).getInstance(EventRecorderFactory.class);
    }
}
