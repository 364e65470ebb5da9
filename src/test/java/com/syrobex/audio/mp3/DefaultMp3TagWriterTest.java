/*
 * Writes a five-byte audio file, tags it twice with DefaultMp3TagWriter, and reads it back with
 * the JID3 library. The file must hold one tag whose TXXX frames carry the map's entries in order,
 * and the audio bytes must still end the file.
 */
package com.syrobex.audio.mp3;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.blinkenlights.jid3.ID3Tag;
import org.blinkenlights.jid3.MP3File;
import org.blinkenlights.jid3.v2.ID3V2_3_0Tag;
import org.blinkenlights.jid3.v2.TXXXTextInformationID3V2Frame;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DefaultMp3TagWriterTest {

    @Test
    void tagsTheDictationAndKeepsTheAudio(@TempDir Path dir) throws Exception {
        byte[] audio = { (byte) 0xff, (byte) 0xfb, 0x10, 0x20, 0x30 };
        File mp3 = dir.resolve("dictation.mp3").toFile();
        Files.write(mp3.toPath(), audio);
        // LinkedHashMap keeps insertion order, which the frames[0] and frames[1] check relies on.
        Map<String, String> tags = new LinkedHashMap<String, String>();
        tags.put("AccessionNumber", "A123");
        // An empty value reads back as a single space, as the expected text shows.
        tags.put("Comment", "");

        DefaultMp3TagWriter writer = new DefaultMp3TagWriter();
        writer.writeTags(mp3, tags);
        // A second tagging replaces the first tag instead of adding to it.
        writer.writeTags(mp3, tags);

        ID3Tag[] read = new MP3File(mp3).getTags();
        assertEquals(1, read.length);
        TXXXTextInformationID3V2Frame[] frames = ((ID3V2_3_0Tag) read[0]).getTXXXTextInformationFrames();
        assertEquals("AccessionNumber=A123, Comment= ", frames[0].getDescription() + "=" + frames[0].getInformation()
                + ", " + frames[1].getDescription() + "=" + frames[1].getInformation());
        byte[] data = Files.readAllBytes(mp3.toPath());
        // The tag adds bytes to the file, and the last five bytes must still be the unchanged
        // audio.
        assertArrayEquals(audio, Arrays.copyOfRange(data, data.length - audio.length, data.length));
    }
}
