package com.syrobex.lib.j2cprotocol;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.common.base.Predicate;
import com.syrobex.tools.lib.datasupplier.DataSupplier;
import com.syrobex.tools.lib.datasupplier.DefaultDataSupplier;
import com.syrobex.tools.lib.datasupplier.DefaultDataSupplierListProducer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

class DicomReplyMessageTest {

    /**
     * The reply's body as the server sends it: a zip of .dcm files in variable-size blocks, whose
     * length nobody knows beforehand. Each entry is taken as its bytes here, where the program's
     * producer builds a DicomObject of it (which the toolkit's licence stops).
     */
    @Test
    void readsTheEntriesOfTheZippedReplyUpToTheEndOfTheStream() throws Exception {
        // The stubs are read relative to the working directory, so the test must run from the
        // project root.
        Path dicom = Paths.get("stubs/imageserver/data/dicom");
        byte[] first = Files.readAllBytes(dicom.resolve("A1001-1-1.dcm"));
        byte[] second = Files.readAllBytes(dicom.resolve("A1001-1-2.dcm"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the zip at the end of the try writes its trailing records. Reading the bytes
        // before then would give a truncated body.
        try (ZipOutputStream zip = new ZipOutputStream(new VariableBlockOutputStream(new DataOutputStream(bytes)))) {
            zip.putNextEntry(new ZipEntry("1.2.840.1.1.dcm"));
            zip.write(first);
            zip.putNextEntry(new ZipEntry("1.2.840.1.2.dcm"));
            zip.write(second);
        }

        // Only entries ending in ".dcm" are kept, and each kept entry's bytes are read while the
        // zip stream is positioned on it.
        DicomReplyMessage reply = new DicomReplyMessage(new DefaultDataSupplierListProducer(
                (Predicate<ZipEntry>) entry -> entry.getName().endsWith(".dcm"), null,
                (entry, zis, creator) -> new DefaultDataSupplier(zis.readAllBytes())));
        // Reading runs to the end of the stream, since the body's length is never sent ahead.
        reply.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));

        List<?> entries = reply.getDicomObjectList();
        assertEquals(2, entries.size());
        // Entries keep their zip order, so index 1 holds the second file byte for byte.
        assertArrayEquals(second, (byte[]) ((DataSupplier) entries.get(1)).get());
    }
}
