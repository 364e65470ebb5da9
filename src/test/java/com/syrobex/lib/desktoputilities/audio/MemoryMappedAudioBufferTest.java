package com.syrobex.lib.desktoputilities.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.OutputStream;
import java.nio.file.Path;

import javax.sound.sampled.AudioFormat;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MemoryMappedAudioBufferTest {

    /** 8-bit mono, so one byte is one frame. */
    private static final AudioFormat FORMAT = new AudioFormat(8000f, 8, 1, true, false);

    @TempDir
    Path mDir;

    private MemoryMappedAudioBuffer open() throws Exception {
        // Each call opens the same restore directory, so a second buffer sees what the first left
        // there.
        return new MemoryMappedAudioBuffer(FORMAT, mDir.resolve("restore").toString(), 16);
    }

    /** After one byte is read, reopening the restore directory continues at the next byte. */
    @Test
    void reopeningContinuesAfterTheLastReadByte() throws Exception {
        MemoryMappedAudioBuffer buffer = open();
        OutputStream out = buffer.getOutputStream();
        out.write(1);
        out.write(2);
        out.write(3);
        // Rewinding to 0 makes the next read return the first byte written.
        buffer.setPosition(0);
        assertEquals(1, buffer.getInputStream().read());
        // The reopened buffer starts after the one byte already read, so it returns 2, not 1.
        assertEquals(2, open().getInputStream().read());
    }
}
