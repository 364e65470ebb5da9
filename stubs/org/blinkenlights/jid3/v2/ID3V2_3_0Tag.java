/*
 * Replacement for the ID3 tag library (org.blinkenlights.jid3), which Maven Central does not serve:
 * only the members that the program calls, written from its callers.
 */
package org.blinkenlights.jid3.v2;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.blinkenlights.jid3.ID3Exception;
import org.blinkenlights.jid3.ID3Tag;

/**
 * An ID3 version 2.3.0 tag with its title, year and user defined text frames, which it can write
 * to and read from the bytes of the tag.
 */
public class ID3V2_3_0Tag extends ID3Tag {

    private TIT2TextInformationID3V2Frame mTitle;
    private String mYear;
    private final List<TXXXTextInformationID3V2Frame> mTxxxFrames = new ArrayList<TXXXTextInformationID3V2Frame>();

    public void addTXXXTextInformationFrame(TXXXTextInformationID3V2Frame frame) {
        mTxxxFrames.add(frame);
    }

    /**
     * Null when the tag has none.
     */
    public TXXXTextInformationID3V2Frame[] getTXXXTextInformationFrames() {
        return mTxxxFrames.isEmpty() ? null : mTxxxFrames.toArray(new TXXXTextInformationID3V2Frame[mTxxxFrames.size()]);
    }

    public TIT2TextInformationID3V2Frame getTIT2TextInformationFrame() {
        return mTitle;
    }

    public int getYear() throws ID3Exception {
        if (mYear == null) {
            throw new ID3Exception("The tag has no year.");
        }
        try {
            return Integer.parseInt(mYear.trim());
        } catch (NumberFormatException e) {
            throw new ID3Exception("Invalid year: " + mYear, e);
        }
    }

    /**
     * The whole tag: the ten byte header, then the frames.
     */
    public byte[] toBytes() {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        if (mTitle != null) {
            writeFrame(frames, "TIT2", encodeText(null, mTitle.getTitle()));
        }
        if (mYear != null) {
            writeFrame(frames, "TYER", encodeText(null, mYear));
        }
        for (TXXXTextInformationID3V2Frame frame : mTxxxFrames) {
            writeFrame(frames, "TXXX", encodeText(frame.getDescription(), frame.getInformation()));
        }
        int size = frames.size();
        ByteArrayOutputStream tag = new ByteArrayOutputStream();
        tag.write('I');
        tag.write('D');
        tag.write('3');
        tag.write(3);
        tag.write(0);
        tag.write(0);
        // The tag size is "synchsafe": seven bits to a byte.
        tag.write((size >> 21) & 0x7f);
        tag.write((size >> 14) & 0x7f);
        tag.write((size >> 7) & 0x7f);
        tag.write(size & 0x7f);
        tag.write(frames.toByteArray(), 0, size);
        return tag.toByteArray();
    }

    /**
     * The size of the tag at the start of the data, header included, or 0 when there is none.
     */
    public static int tagSize(byte[] data) {
        if (data.length < 10 || data[0] != 'I' || data[1] != 'D' || data[2] != '3') {
            return 0;
        }
        return 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
    }

    /**
     * Reads the tag at the start of the data; frames other than title, year and user text are
     * skipped.
     */
    public static ID3V2_3_0Tag fromBytes(byte[] data) throws ID3Exception {
        int end = Math.min(tagSize(data), data.length);
        ID3V2_3_0Tag tag = new ID3V2_3_0Tag();
        int pos = 10;
        while (pos + 10 <= end && data[pos] != 0) {
            String id = new String(data, pos, 4, StandardCharsets.ISO_8859_1);
            int size = (data[pos + 4] & 0xff) << 24 | (data[pos + 5] & 0xff) << 16 | (data[pos + 6] & 0xff) << 8 | (data[pos + 7] & 0xff);
            int start = pos + 10;
            if (size < 1 || start + size > end) {
                throw new ID3Exception("Corrupt frame " + id);
            }
            String[] text = decodeText(data, start, start + size, id.equals("TXXX"));
            // Frames other than TIT2, TYER and TXXX are dropped here, so sync() writes a tag
            // without them; jid3 keeps such frames.
            if (id.equals("TIT2")) {
                tag.mTitle = new TIT2TextInformationID3V2Frame(text[0]);
            } else if (id.equals("TYER")) {
                tag.mYear = text[0];
            } else if (id.equals("TXXX")) {
                tag.mTxxxFrames.add(new TXXXTextInformationID3V2Frame(text[0], text[1]));
            }
            pos = start + size;
        }
        return tag;
    }

    private static void writeFrame(ByteArrayOutputStream out, String id, byte[] content) {
        out.write(id.getBytes(StandardCharsets.ISO_8859_1), 0, 4);
        out.write(content.length >>> 24);
        out.write(content.length >>> 16);
        out.write(content.length >>> 8);
        out.write(content.length);
        out.write(0);
        out.write(0);
        out.write(content, 0, content.length);
    }

    /**
     * The encoding byte, then the description and its terminator if there is one, then the text:
     * ISO-8859-1 when it can hold the strings, else UTF-16 with a byte order mark.
     */
    private static byte[] encodeText(String description, String text) {
        String all = (description == null ? "" : description) + text;
        boolean latin = StandardCharsets.ISO_8859_1.newEncoder().canEncode(all);
        Charset charset = latin ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_16;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(latin ? 0 : 1);
        if (description != null) {
            byte[] bytes = description.getBytes(charset);
            out.write(bytes, 0, bytes.length);
            out.write(0);
            if (!latin) {
                out.write(0);
            }
        }
        byte[] bytes = text.getBytes(charset);
        out.write(bytes, 0, bytes.length);
        return out.toByteArray();
    }

    private static String[] decodeText(byte[] data, int start, int end, boolean withDescription) {
        boolean latin = data[start] == 0;
        Charset charset = latin ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_16;
        int pos = start + 1;
        String description = null;
        if (withDescription) {
            int terminator = pos;
            while (terminator < end && !(data[terminator] == 0 && (latin || (terminator - pos) % 2 == 0 && terminator + 1 < end && data[terminator + 1] == 0))) {
                terminator++;
            }
            description = new String(data, pos, terminator - pos, charset);
            pos = Math.min(end, terminator + (latin ? 1 : 2));
        }
        String text = new String(data, pos, end - pos, charset);
        // Trailing terminators are not part of the text.
        int length = text.length();
        while (length > 0 && text.charAt(length - 1) == 0) {
            length--;
        }
        text = text.substring(0, length);
        return withDescription ? new String[] { description, text } : new String[] { text };
    }
}
