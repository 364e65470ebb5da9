/*
 * Maps a region of a file into memory and exposes it as a ByteBuffer. The constructor opens the
 * file in an access mode matching the map mode, maps bytes 0 to size, then closes the channel and
 * file at once. delete flushes the buffer, releases the mapping and removes the file; after that
 * getByteBuffer returns null.
 */
package com.syrobex.lib.memory;

import com.syrobex.lib.logging.DebugUtilities;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import sun.nio.ch.DirectBuffer;

/**
 * Represents a buffer backed by a file which is memory mapped
 */
public class MemoryMappedBuffer {
    private MappedByteBuffer mByteBuffer;
    private File mFile;

    public MemoryMappedBuffer(File file, FileChannel.MapMode mode, int size, boolean deleteSystem) throws IOException {
        mFile = file;
        if (deleteSystem) {
            mFile.deleteOnExit();
        }
        // "rw" creates the file if it is missing, while "r" needs an existing file.
        RandomAccessFile accessFile = new RandomAccessFile(mFile, getMapMode(mode));
        FileChannel channel = accessFile.getChannel();
        // In READ_WRITE mode, a size past the current file length grows the file to cover the
        // region.
        mByteBuffer = channel.map(mode, 0, size);

        // A mapping stays valid after its channel is closed, so the handles are not kept open.
        channel.close();
        accessFile.close();
    }

    public MemoryMappedBuffer(String name, FileChannel.MapMode mode, int size) throws IOException {
        // Files made through this constructor live in the shared temp directory and are always
        // marked for removal when the JVM exits.
        this(MemoryMappedUtils.createMemoryMappedFile(name), mode, size, true);
    }

    public ByteBuffer getByteBuffer() {
        return mByteBuffer;
    }

    /**
     * Deletes the file
     */
    public void delete() {
        DebugUtilities.printDebug("Delete memory mapped file: " + mFile.getAbsolutePath());
        if (mByteBuffer != null) {
            // Writes pending changes back to the file before the mapping is released.
            mByteBuffer.force();
            if (mByteBuffer instanceof DirectBuffer) {
                DirectBuffer buffer = (DirectBuffer) mByteBuffer;
                // Releases the mapping now rather than waiting for the buffer to be garbage
                // collected.
                buffer.cleaner().clean();
            }
            // Clearing the field makes a second delete skip the flush and unmap.
            mByteBuffer = null;

        }
        try {
            mFile.delete();
        } catch (SecurityException e) {
            DebugUtilities.printException("Failed to delete file: " + mFile.getAbsolutePath(), e);
        }
    }

    private String getMapMode(FileChannel.MapMode mode) {
        String modeTA;
        // Only READ_ONLY opens the file read-only; READ_WRITE and PRIVATE both need "rw".
        if (mode == FileChannel.MapMode.READ_ONLY) {
            modeTA = "r";
        } else {
            modeTA = "rw";
        }
        return modeTA;
    }
}
