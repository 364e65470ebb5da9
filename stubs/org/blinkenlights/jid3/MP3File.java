/*
 * Replacement for the ID3 tag library (org.blinkenlights.jid3), which Maven Central does not serve:
 * only the members that the program calls, written from its callers.
 */
package org.blinkenlights.jid3;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.blinkenlights.jid3.v1.ID3V1_0Tag;
import org.blinkenlights.jid3.v2.ID3V2_3_0Tag;

/**
 * An MP3 file. sync() puts the ID3v2.3 tag set on it at the start of the file, in place of the one
 * there before.
 */
public class MP3File extends MediaFile {

    private final File mFile;
    private ID3Tag mTag;

    public MP3File(File file) {
        mFile = file;
    }

    public void setID3Tag(ID3Tag tag) {
        mTag = tag;
    }

    public void sync() throws ID3Exception {
        if (!(mTag instanceof ID3V2_3_0Tag)) {
            return;
        }
        byte[] data = read();
        int oldTagSize = Math.min(ID3V2_3_0Tag.tagSize(data), data.length);
        byte[] tag = ((ID3V2_3_0Tag) mTag).toBytes();
        try (OutputStream out = Files.newOutputStream(mFile.toPath())) {
            out.write(tag);
            out.write(data, oldTagSize, data.length - oldTagSize);
        } catch (IOException e) {
            throw new ID3Exception("Cannot write " + mFile, e);
        }
    }

    public ID3Tag[] getTags() throws ID3Exception {
        byte[] data = read();
        List<ID3Tag> tags = new ArrayList<ID3Tag>();
        if (ID3V2_3_0Tag.tagSize(data) > 0) {
            tags.add(ID3V2_3_0Tag.fromBytes(data));
        }
        int v1 = data.length - 128;
        if (v1 >= 0 && data[v1] == 'T' && data[v1 + 1] == 'A' && data[v1 + 2] == 'G') {
            // Only the ID3v1 title is kept here; the jid3 ID3V1_0Tag also gives artist, album,
            // year and comment.
            tags.add(new ID3V1_0Tag(new String(data, v1 + 3, 30, StandardCharsets.ISO_8859_1).trim()));
        }
        return tags.toArray(new ID3Tag[tags.size()]);
    }

    private byte[] read() throws ID3Exception {
        try {
            return Files.readAllBytes(mFile.toPath());
        } catch (IOException e) {
            throw new ID3Exception("Cannot read " + mFile, e);
        }
    }
}
