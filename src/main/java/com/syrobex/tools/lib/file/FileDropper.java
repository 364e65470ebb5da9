package com.syrobex.tools.lib.file;

import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.tools.lib.concurrent.CallableUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Hands contents one at a time to another process through a single file: each write waits until
 * the previous file has been deleted by the reader.
 */
public class FileDropper
{

    public interface ContentProvider
    {
        public byte[] getContent() throws Exception;
    }

    //the polling interval while we are waiting for the existing file to be deleted.
    private static final int POLL_FILE_EXIST_MS = 250;

    //the file that we're dropping
    private final File mDroppedFile;

    //the number of milliseconds that we want to wait for the other process to delete the file
    private final int mTimeoutMs;

    //the prefix to prepend to the error message.
    private final String mErrorPrefix;

    //the queue for incoming contents provider.
    private final ConcurrentLinkedQueue mContentProviders;

    //if this FileDropper is currently processing some contents.
    private AtomicBoolean mIsProcessing;


    public FileDropper(File dropDirectory, String fileName, int timeoutMs, String errorPrefix) throws IOException
    {
        mContentProviders = new ConcurrentLinkedQueue();
        mIsProcessing = new AtomicBoolean(false);
        mDroppedFile = new File(dropDirectory, fileName);
        mTimeoutMs = timeoutMs;
        mErrorPrefix = errorPrefix + ": ";

        setupTargetDirectory(dropDirectory);
    }

    public void setupTargetDirectory(File directory) throws IOException
    {
        // An existing directory is accepted as is; mkdirs failing is only an error when the
        // directory still doesn't exist.
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException(mErrorPrefix + "Failed to create target directory: " +
                directory.getAbsolutePath());
        }

        // A leftover file would block the first write until the timeout, so it is removed up
        // front.
        if (mDroppedFile.exists()) {
            mDroppedFile.delete();
        }
    }

    public long getCommandTimeoutMs()
    {
        return mTimeoutMs;
    }


    public void write(ContentProvider contentProvider)
    {
        mContentProviders.add(contentProvider);
        // Every caller tries to start a worker, and the compareAndSet keeps it to one worker at a
        // time.
        if (mIsProcessing.compareAndSet(false, true)) {
            //start the processing
            CallableUtilities.getUnderlyingThreadCache().execute(new Runnable()
            {
                @Override
                public void run()
                {
                    ContentProvider provider = null;
                    try {
                        provider = next();
                        while (provider != null && mIsProcessing.get()) {
                            //while there's a provider in the queue and mIsProcessing is true.
                            int timedOutRemaining = mTimeoutMs;
                            while (mDroppedFile.exists()) {
                                //while the file exist.
                                try {
                                    Thread.sleep(POLL_FILE_EXIST_MS);
                                    timedOutRemaining -= POLL_FILE_EXIST_MS;
                                } catch (InterruptedException e) {}//suppress

                                if (timedOutRemaining <= 0) {
                                    DebugUtilities.printError(mErrorPrefix + "Timed-out waiting for the" +
                                        " other process to delete the file " + mDroppedFile.getAbsolutePath() + "." +
                                        " Stopping the dropping of this type of file.");
                                    // On timeout the queued providers are left unprocessed, and
                                    // the worker stops.
                                    return;
                                }
                            }

                            //the provider is not null and we don't time-out.
                            writeContent(provider);

                            provider = next();
                        }
                    } finally {
                        // Clearing the flag lets a later write start a new worker; next() has
                        // already cleared it when the queue ran empty.
                        if (provider != null) {
                            mIsProcessing.set(false);
                        }
                    }
                }

                private ContentProvider next()
                {
                    ContentProvider provider = (ContentProvider)mContentProviders.poll();
                    while (provider == null) {
                        mIsProcessing.set(false);
                        if (mContentProviders.isEmpty() || !mIsProcessing.compareAndSet(false, true)) {
                            return null;
                        }
                        provider = (ContentProvider)mContentProviders.poll();
                    }
                    return provider;
                }

                private void writeContent(ContentProvider provider)
                {
                    FileOutputStream fis = null;
                    try {
                        mDroppedFile.createNewFile();
                        fis = new FileOutputStream(mDroppedFile);
                        outputToFile(provider, fis);
                        // Wakes any thread waiting on the provider object to know its content was
                        // written; this happens only on success.
                        synchronized (provider) {
                            provider.notify();
                        }
                    } catch (Exception e) {
                        DebugUtilities.printException(mErrorPrefix +
                            "Failed to drop file: " + mDroppedFile.getAbsolutePath(), e);
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (IOException ioe) {}//suppress
                        }
                    }
                }
            });
        }
    }

    //overide if you need a specific way of writing to a file.
    public void outputToFile(ContentProvider provider, FileOutputStream fis) throws IOException, Exception
    {
        fis.write(provider.getContent());
        fis.flush();
    }
}
