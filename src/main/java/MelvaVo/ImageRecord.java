package MelvaVo;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.syrobex.lib.dicomtools.DicomFile;
import com.syrobex.lib.dicomtools.PixelFile;
import com.syrobex.lib.logging.DebugManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The cache entry of one SOP instance, whose frames are the given buffers in order. A complete
 * entry reads its frames from the instance's DICOM file in the cache directory (a persistent
 * series); the others keep the decoded frames written to them in a pixel file of their own and
 * read back only frames written so far.
 */
public class ImageRecord
{
    private final List buffers;
    private final File directory;
    private final String sopInstanceUid;
    private final boolean complete;

    /** Frames written to the pixel file of an incomplete entry. */
    private final Set writtenFrames = new HashSet();
    private DicomFile dicomFile = null;
    private RandomAccessFile pixelFile = null;
    private DicomObject dicomObject = null;

    public ImageRecord(ImageSeries context, List buffers, File directory, String sopInstanceUid, boolean complete)
    {
        // Copied so later changes to the caller's list cannot shift the frame indexes, which are
        // positions in this list.
        this.buffers = new ArrayList(buffers);
        this.directory = directory;
        this.sopInstanceUid = sopInstanceUid;
        this.complete = complete;
    }

    public File getDirectory()
    {
        return directory;
    }

    /**
     * The header of the instance's DICOM file while a buffer is attached, else null.
     */
    public synchronized DicomObject getDicomObject()
    {
        return dicomObject;
    }

    /**
     * Reads the header of the instance's DICOM file for the buffer's use; a missing or unreadable
     * file leaves no header.
     */
    public synchronized void attach(CachingImageBuffer buffer)
    {
        // The header is read at most once per attachment; a missing file leaves it null without an
        // error.
        if (dicomObject != null || !getDicomFile().getFile().exists())
        {
            return;
        }
        try
        {
            dicomObject = getDicomFile().readHeader();
        }
        catch (IOException e)
        {
            // Read failures are logged, not thrown, and the header stays null.
            DebugManager.getDefault().printException("Cannot read cache file header of " + sopInstanceUid, e);
        }
        catch (DicomException e)
        {
            DebugManager.getDefault().printException("Cannot read cache file header of " + sopInstanceUid, e);
        }
    }

    /**
     * Ends the buffer's use of the header.
     */
    public synchronized void detach(CachingImageBuffer buffer, PixelFileMetricsTracker frameCache) throws IOException, DicomException
    {
        // The header is dropped before flushing, so it is gone even if flush throws.
        dicomObject = null;
        frameCache.flush();
    }

    /**
     * Reads the buffer's frame into it.
     * @return false if the entry does not hold the frame
     */
    public synchronized boolean readFrame(CachingImageBuffer buffer, PixelFileMetricsTracker frameCache) throws IOException
    {
        // The frame number is the buffer's position in the list given at construction; an unknown
        // buffer gives -1.
        int frame = buffers.indexOf(buffer);
        if (frame < 0)
        {
            return false;
        }
        if (!complete)
        {
            // Frames not written yet are reported as missing instead of being read from the file.
            if (!writtenFrames.contains(Integer.valueOf(frame)))
            {
                return false;
            }
            short[] samples = new short[buffer.size()];
            // Two bytes per 16-bit sample; for example, 512 by 512 samples take 524288 bytes per
            // frame.
            byte[] bytes = new byte[samples.length * 2];
            RandomAccessFile file = getPixelFile();
            // Frames sit back to back at frame times frame size, so all buffers of an entry must
            // be the same size. The long cast keeps the offset from overflowing; for example,
            // frame 3 of 524288-byte frames starts at 1572864.
            file.seek((long) frame * bytes.length);
            file.readFully(bytes);
            // ByteBuffer is big-endian by default, the same order write uses.
            ByteBuffer.wrap(bytes).asShortBuffer().get(samples);
            buffer.setImagePixels(samples, 0, samples.length, 1);
            return true;
        }
        if (!getDicomFile().getFile().exists())
        {
            return false;
        }
        PixelFile pixels;
        try
        {
            pixels = getDicomFile().getPixelFile();
        }
        catch (DicomException e)
        {
            // DICOM failures are rethrown as IOException, with the original exception as the
            // cause.
            IOException ex = new IOException("Cannot read cache file " + getDicomFile());
            ex.initCause(e);
            throw ex;
        }
        // A file with no pixel data, or with fewer frames than this buffer's index, gives false.
        if (pixels == null || frame >= pixels.getNumberOfFrames())
        {
            return false;
        }
        pixels.readImage(frame, buffer.createSink(buffer.size()), 0, frameCache.getMetrics());
        return true;
    }

    /**
     * Takes the encapsulated image of the buffer's frame as it arrives. A complete entry's file
     * holds it already; the others keep frames decoded only (write).
     */
    public synchronized void writeFrame(CachingImageBuffer buffer, ByteBuffer img, int length, PixelFileMetricsTracker frameCache) throws IOException, DicomException
    {
        // Only checks that the buffer belongs to this entry; the encapsulated data is not kept
        // here.
        if (buffers.indexOf(buffer) < 0)
        {
            throw new IllegalArgumentException("Buffer " + buffer + " is no frame of " + sopInstanceUid);
        }
    }

    /**
     * Writes the buffer's decoded frame to the pixel file of an incomplete entry.
     */
    public synchronized void write(CachingImageBuffer buffer, PixelFileMetricsTracker frameCache) throws IOException, DicomException
    {
        int frame = buffers.indexOf(buffer);
        // Complete entries read from their DICOM file, so nothing is written for them; unknown
        // buffers are ignored.
        if (complete || frame < 0)
        {
            return;
        }
        short[] samples = new short[buffer.size()];
        buffer.readPixels(samples, 0, samples.length);
        byte[] bytes = new byte[samples.length * 2];
        // Big-endian, the order readFrame decodes with.
        ByteBuffer.wrap(bytes).asShortBuffer().put(samples);
        RandomAccessFile file = getPixelFile();
        // Same offset rule as readFrame: frame index times frame size in bytes.
        file.seek((long) frame * bytes.length);
        file.write(bytes);
        // The frame is marked only after the write succeeds, so a failed write leaves it
        // unreadable.
        writtenFrames.add(Integer.valueOf(frame));
    }

    /**
     * Closes the entry's files; they are opened again on the next read or write.
     */
    public synchronized void release()
    {
        try
        {
            // flush logs close errors instead of throwing, and the references are cleared either
            // way, so the next use reopens the files.
            flush();
        }
        finally
        {
            dicomFile = null;
            pixelFile = null;
        }
    }

    public synchronized void flush()
    {
        try
        {
            if (dicomFile != null)
            {
                dicomFile.close();
            }
            if (pixelFile != null)
            {
                pixelFile.close();
                // Cleared so the next access opens the pixel file again.
                pixelFile = null;
            }
        }
        catch (IOException e)
        {
            // Close errors are logged, not thrown.
            DebugManager.getDefault().printException("Error closing cache file of " + sopInstanceUid, e);
        }
    }

    private DicomFile getDicomFile()
    {
        if (dicomFile == null)
        {
            // The path comes from DicomFileStore; the file need not exist yet, and callers check
            // for it.
            dicomFile = new DicomFile(DicomFileStore.dicomFile(directory, sopInstanceUid));
        }
        return dicomFile;
    }

    private RandomAccessFile getPixelFile() throws IOException
    {
        if (pixelFile == null)
        {
            // Opened read-write, which creates the file if it is absent. It is named after the
            // instance UID with a ".pixels" suffix.
            pixelFile = new RandomAccessFile(new File(directory, sopInstanceUid + ".pixels"), "rw");
        }
        return pixelFile;
    }
}
